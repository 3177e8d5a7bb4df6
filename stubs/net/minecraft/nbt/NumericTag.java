// Stand-in for the host's API (Minecraft): the common type of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract Number value();

    /** The text form (SNBT): the number with its type's suffix (none for an int). */
    @Override
    public String toString() {
        return value() + switch (getId()) {
            case TAG_BYTE -> "b";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
