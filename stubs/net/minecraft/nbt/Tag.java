// Stand-in for the host's API (Minecraft): the common type of NBT tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_ANY_NUMERIC = 99;

    /** The binary type id. */
    byte getId();

    /** Writes the payload (without type id and name). */
    void write(DataOutput out) throws IOException;

    Tag copy();
}
