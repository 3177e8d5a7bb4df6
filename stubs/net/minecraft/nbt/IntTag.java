// Stand-in for the host's API (Minecraft): the NBT int tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public IntTag copy() {
        return this;
    }
}
