// Stand-in for the host class net.minecraft.tags.BlockTags.
package net.minecraft.tags;

public class BlockTags {
}
