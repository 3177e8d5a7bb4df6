// Stand-in for the host's API (Minecraft): the NBT float tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) {
        this.value = value;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public FloatTag copy() {
        return this;
    }
}
