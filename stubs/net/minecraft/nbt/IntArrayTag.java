// Stand-in for the host class net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

/**
 * Only wraps the array, unlike the game's class, which is also an editable list of int tags.
 */
public class IntArrayTag implements Tag {
    private int[] data;
    public IntArrayTag(int[] data) { this.data = data; }
    public int[] getAsArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && java.util.Arrays.equals(t.data, data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
    @Override public String toString() { return "[I;" + java.util.Arrays.toString(data).replaceAll("[\\[\\] ]", "") + "]"; }
}
