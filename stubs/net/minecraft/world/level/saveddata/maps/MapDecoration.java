// Stand-in for the host's API (Minecraft): a mark on a map.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.network.chat.Component;

public record MapDecoration(Type type, double x, double z, Component name) {
    public enum Type {
        PLAYER,
        TARGET_X
    }
}
