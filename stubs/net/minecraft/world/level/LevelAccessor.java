// Stand-in for the host's API (Minecraft): a level as seen by world events.
package net.minecraft.world.level;

public interface LevelAccessor {
}
