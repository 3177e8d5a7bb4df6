// Stand-in for the host's API (Minecraft): a packet buffer over a netty ByteBuf with the game's value encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Wraps a ByteBuf and exposes only int, boolean, long, string, NBT and block-position methods,
 * where the host's class itself extends ByteBuf.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf: var-int byte length, then UTF-8 bytes; at most 32767 characters. */
    public FriendlyByteBuf m_130070_(String value) {
        // Too long a string throws IllegalArgumentException here, where the host throws netty's
        // EncoderException.
        if (value.length() > MAX_STRING_LENGTH)
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int length = readVarInt();
        // A bad length throws IllegalStateException here, where the host throws netty's
        // DecoderException.
        if (length > MAX_STRING_LENGTH * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + MAX_STRING_LENGTH * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > source.readableBytes())
            throw new IndexOutOfBoundsException("String length " + length + " exceeds the " + source.readableBytes() + " readable bytes");
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (value.length() > MAX_STRING_LENGTH)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
        return value;
    }

    /** writeNbt: null is written as a single end-tag byte. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            // The host wraps this failure in EncoderException.
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: null when an end-tag byte was written. */
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == 0) return null;
        source.readerIndex(start);
        try {
            // Unlike the host's readNbt, there is no cap on total tag size, and a read failure
            // gives UncheckedIOException rather than EncoderException.
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeBlockPos: packed into one long (x and z 26 bits, y 12 bits). */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        long packed = ((long) (pos.m_123341_() & 0x3FFFFFF) << 38)
                | ((long) (pos.m_123343_() & 0x3FFFFFF) << 12)
                | (pos.m_123342_() & 0xFFF);
        source.writeLong(packed);
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        long packed = source.readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
