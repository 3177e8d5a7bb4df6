// Stand-in for the host's API (Minecraft): the NBT compound tag (named child tags).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** put: stores a sub-tag, returns the previous one. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, value ? (byte) 1 : (byte) 0)); }
    public void m_128350_(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag(TAG_DOUBLE, value)); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getCompound: the stored compound, or a new detached empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the stored list if its elements have this type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with a type id; 99 means any number type. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    /** The text form (SNBT): {key:value,...}, a key quoted unless it is plain. */
    @Override
    public String toString() {
        StringJoiner text = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> text.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)) + ":" + v));
        return text.toString();
    }
}
