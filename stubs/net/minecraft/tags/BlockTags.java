// Stand-in for the host class net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * These tags start empty; the game fills tags from data packs, while this stub fills them only
 * through TagKey.add.
 */
public class BlockTags {
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> MOB_INTERACTABLE_DOORS = create("mob_interactable_doors");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> WALLS = create("walls");

    public static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
}
