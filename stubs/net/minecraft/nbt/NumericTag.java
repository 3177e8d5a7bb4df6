// Stand-in for the host's API (Minecraft): the NBT number tags (byte, int, long, float, double), told
// apart by their type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    /** id is TAG_BYTE, TAG_INT, TAG_LONG, TAG_FLOAT or TAG_DOUBLE, value a number of that type. */
    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    /** The text form (SNBT): the number with its type's suffix (none for an int). */
    @Override
    public String toString() {
        return value + switch (id) {
            case TAG_BYTE -> "b";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
