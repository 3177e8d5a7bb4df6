// Stand-in for the host's API (Minecraft): heightmap kinds.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
