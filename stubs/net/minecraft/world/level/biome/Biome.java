// Stand-in for the host's API (Minecraft): a biome (the flat world is all plains).
package net.minecraft.world.level.biome;

public class Biome {
}
