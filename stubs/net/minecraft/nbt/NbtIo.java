// Stand-in for the host's API (Minecraft): reading and writing NBT in its binary format (named root compound), plain or gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes a root compound, plain or gzip. Unlike the host, this reader takes only byte,
 * int, long, float, double, string, list and compound tags, and throws an IOException for any
 * other type. It limits only nesting depth, where the host also caps the total size read.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** writeCompressed: gzip NBT; closes the stream. */
    public static void m_128947_(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    /** readCompressed: gzip NBT; closes the stream. */
    public static CompoundTag m_128939_(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in);
        }
    }

    /** Internal: writes the tag as the root compound with an empty name. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** Internal: reads a root compound written by {@link #write}. */
    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(Tag.TAG_BYTE, in.readByte());
            case Tag.TAG_INT: return new NumericTag(Tag.TAG_INT, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(Tag.TAG_LONG, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(Tag.TAG_FLOAT, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(Tag.TAG_DOUBLE, in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative list size " + size);
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    compound.m_128365_(name, readPayload(childType, in, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
