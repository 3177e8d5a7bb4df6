// Stand-in for the host's API (Minecraft): the NBT byte tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public ByteTag copy() {
        return this;
    }
}
