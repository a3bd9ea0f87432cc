package com.dravirel.manorfolk.forestry;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * After a tree is cut, restores the natural-decay flag on the leaves it just orphaned.
 *
 * <p>Only leaves connected to the cut within a bounded region are examined.
 */
public final class TreeLeafDecay {
    /**
     * Leaves up to this many steps from the cut can be released, and support spreads this many
     * steps from a leaf that touches wood.
     */
    private static final int SUPPORT_DISTANCE = 6;
    private static final int MAX_SCAN = 4096;

    private TreeLeafDecay() {}

    /**
     * Tagged leaves without a PERSISTENT property are still walked and still pass support along,
     * but they are never changed.
     */
    private static boolean leaf(BlockState state) {
        return state.getBlock() instanceof LeavesBlock || state.is(BlockTags.LEAVES);
    }

    /** Call after disconnecting one log from a trusted tree. */
    public static void afterLogRemoved(ServerLevel level, BlockPos cut, TreeKind kind) {
        Map<BlockPos, BlockState> leaves = new HashMap<>();
        Map<BlockPos, Integer> fromCut = new HashMap<>();
        Set<BlockPos> checked = new HashSet<>();
        ArrayDeque<Step> pending = new ArrayDeque<>();
        ArrayDeque<Step> support = new ArrayDeque<>();

        for (Direction direction : Direction.values()) {
            pending.add(new Step(cut.relative(direction), 1));
        }

        while (!pending.isEmpty()) {
            // FIFO order reaches each position first at its shortest distance, and the checked set
            // then fixes that distance.
            Step step = pending.removeFirst();
            BlockPos pos = step.pos;
            if (!checked.add(pos) || !level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!leaf(state)) continue;
            // Past the cap the method returns before changing anything, so an oversized canopy
            // keeps every flag.
            if (leaves.size() >= MAX_SCAN) return;

            leaves.put(pos, state);
            fromCut.put(pos, step.distance);
            // Scanning out to 12 keeps leaves beyond SUPPORT_DISTANCE. A near leaf can then find
            // support through them, for example a leaf at 6 supported from one at 11.
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // A leaf next to wood, or next to an unloaded chunk, counts as a support source.
                if (!level.hasChunkAt(next) || TreeRecognition.wood(level.getBlockState(next))) {
                    support.add(new Step(pos, 1));
                }
                // Walk a bounded distance outward so unrelated canopies are not scanned.
                if (step.distance < 12) pending.add(new Step(next, step.distance + 1));
            }
        }

        Set<BlockPos> supported = new HashSet<>();
        while (!support.isEmpty()) {
            Step step = support.removeFirst();
            // A leaf at distance 6 is marked supported before the distance test but spreads no
            // further. Scanned leaves of any kind carry support.
            if (!leaves.containsKey(step.pos) || !supported.add(step.pos) || step.distance >= SUPPORT_DISTANCE) continue;
            for (Direction direction : Direction.values()) {
                support.add(new Step(step.pos.relative(direction), step.distance + 1));
            }
        }

        for (Map.Entry<BlockPos, BlockState> entry : leaves.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            // Only persistent leaves of this tree's kind near the cut that lost all support are released.
            if (fromCut.get(pos) <= SUPPORT_DISTANCE && !supported.contains(pos)
                    && state.is(kind.leaves) && state.hasProperty(LeavesBlock.PERSISTENT)
                    && state.getValue(LeavesBlock.PERSISTENT)) {
                // Writes the state read during the scan with only PERSISTENT flipped.
                level.setBlockAndUpdate(pos, state.setValue(LeavesBlock.PERSISTENT, false));
                // Schedule a tick so the leaf re-evaluates itself right away.
                level.scheduleTick(pos, state.getBlock(), 1);
            }
        }
    }

    private record Step(BlockPos pos, int distance) {}
}
