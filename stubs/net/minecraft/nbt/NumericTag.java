// Stand-in for the host's API (Minecraft): the common type of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract Number value();
}
