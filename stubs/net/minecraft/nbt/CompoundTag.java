// Stand-in for the host class net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
