// Stand-in for the host's API (Minecraft): the NBT long tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public LongTag copy() {
        return this;
    }
}
