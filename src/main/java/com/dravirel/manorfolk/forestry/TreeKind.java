/*
 * Lists the vanilla tree types a lumberjack handles, each with its log, leaves and sapling blocks
 * and a flag for whether it may grow as a large tree. fromLog maps a log block back to its kind.
 */
package com.dravirel.manorfolk.forestry;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum TreeKind {
    OAK(Blocks.OAK_LOG, Blocks.OAK_LEAVES, Blocks.OAK_SAPLING, false),
    BIRCH(Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES, Blocks.BIRCH_SAPLING, false),
    SPRUCE(Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, Blocks.SPRUCE_SAPLING, true),
    JUNGLE(Blocks.JUNGLE_LOG, Blocks.JUNGLE_LEAVES, Blocks.JUNGLE_SAPLING, true),
    ACACIA(Blocks.ACACIA_LOG, Blocks.ACACIA_LEAVES, Blocks.ACACIA_SAPLING, false),
    DARK_OAK(Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES, Blocks.DARK_OAK_SAPLING, true),
    CHERRY(Blocks.CHERRY_LOG, Blocks.CHERRY_LEAVES, Blocks.CHERRY_SAPLING, false);
    public final Block log, leaves, sapling; public final boolean allowsLarge;
    TreeKind(Block log, Block leaves, Block sapling, boolean large) { this.log = log; this.leaves = leaves; this.sapling = sapling; allowsLarge = large; }
    /**
     * Matches by block identity, so stripped logs, wood blocks and logs of other kinds give an
     * empty result.
     */
    public static Optional<TreeKind> fromLog(Block block) { return Arrays.stream(values()).filter(k -> k.log == block).findFirst(); }
}
