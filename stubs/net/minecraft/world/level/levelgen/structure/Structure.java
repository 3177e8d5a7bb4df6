// Stand-in for the host's API (Minecraft): a structure kind (the flat world has none).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
