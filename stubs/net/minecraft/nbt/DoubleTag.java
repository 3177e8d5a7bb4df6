// Stand-in for the host's API (Minecraft): the NBT double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public DoubleTag copy() {
        return this;
    }
}
