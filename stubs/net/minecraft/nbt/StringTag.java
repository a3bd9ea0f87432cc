// Stand-in for the host class net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public class StringTag implements net.minecraft.nbt.Tag {
}
