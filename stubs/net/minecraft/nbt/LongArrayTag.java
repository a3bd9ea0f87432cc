// Stand-in for the host class net.minecraft.nbt.LongArrayTag.
package net.minecraft.nbt;

/**
 * Only wraps the array, unlike the game's class, which is also an editable list of long tags.
 */
public class LongArrayTag implements Tag {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public long[] getAsArray() { return data; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && java.util.Arrays.equals(t.data, data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
    @Override public String toString() { return "[L;" + java.util.Arrays.toString(data).replaceAll("[\\[\\] ]", "") + "]"; }
}
