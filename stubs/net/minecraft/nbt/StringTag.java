// Stand-in for the host's API (Minecraft): the NBT string tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    /** valueOf: wraps a string; null throws NullPointerException as in the host. */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    String value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public StringTag copy() {
        return this;
    }

    /** The text form (SNBT): quoted in single quotes when it holds a double quote, else in double quotes. */
    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        char q = s.indexOf('"') >= 0 ? '\'' : '"';
        return q + s.replace("\\", "\\\\").replace(String.valueOf(q), "\\" + q) + q;
    }
}
