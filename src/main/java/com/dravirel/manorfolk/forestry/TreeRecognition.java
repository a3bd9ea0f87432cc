/*
 * Decides whether a clicked log belongs to one standalone tree of a supported kind and, if so,
 * returns the TreeSite and log map used to harvest it. recognize walks down to the trunk base,
 * flood-fills the connected logs, checks the root footprint, then checks leaves and nearby built
 * blocks. Every failure returns a Result with a short reason code instead of a site.
 * validateRemaining later re-checks a site's stored logs with the same wood and structure tests,
 * and TreeSite.load reuses MAX_LOGS and inBounds.
 */
package com.dravirel.manorfolk.forestry;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Validates a whole tree from a clicked log. Saplings, stumps and unrelated logs never qualify. */
public final class TreeRecognition {
    public static final int MAX_LOGS = 384;
    /**
     * The flood fill applies RADIUS and HEIGHT symmetrically around the seed, while inBounds
     * applies HEIGHT upward only from the root.
     */
    public static final int RADIUS = 9;
    public static final int HEIGHT = 40;

    private TreeRecognition() {}

    /**
     * The box is 19 blocks wide in x and z (9 either side of root) and 41 levels tall, from root's
     * y to 40 above, so any position below root is outside it.
     */
    public static boolean inBounds(BlockPos root, BlockPos pos) {
        return Math.abs(pos.getX() - root.getX()) <= RADIUS
                && Math.abs(pos.getZ() - root.getZ()) <= RADIUS
                && pos.getY() >= root.getY() && pos.getY() - root.getY() <= HEIGHT;
    }

    /**
     * Logs of any kind count as wood here, which is how recognize and validateRemaining notice a
     * neighbouring tree of another kind.
     */
    public static boolean wood(BlockState state) {
        return state.is(BlockTags.LOGS) || TreeKind.fromLog(state.getBlock()).isPresent();
    }

    public static boolean soil(BlockState state) {
        return state.is(BlockTags.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT);
    }

    public static Result recognize(Level level, BlockPos clicked) {
        if (!level.hasChunkAt(clicked)) return Result.fail("unloaded");
        TreeKind kind = TreeKind.fromLog(level.getBlockState(clicked).getBlock()).orElse(null);
        if (kind == null) return Result.fail("unsupported");
        BlockPos seed = clicked;
        // Moves the seed down this kind's log column, at most HEIGHT steps, so the fill starts at
        // the lowest trunk log under the click.
        for (int i = 0; i < HEIGHT && level.getBlockState(seed.below()).is(kind.log); i++) seed = seed.below();

        Map<BlockPos, BlockState> logs = new LinkedHashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        Set<BlockPos> seen = new HashSet<>();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            // Non-wood positions are also marked seen, so each block is read once, but an unloaded
            // chunk at any neighbour of a log fails the whole check.
            if (!seen.add(pos)) continue;
            if (!level.hasChunkAt(pos)) return Result.fail("unloaded");
            BlockState state = level.getBlockState(pos);
            if (!wood(state)) continue;
            // Wood of another kind touching the tree, even diagonally, rejects it.
            if (!state.is(kind.log)) return Result.fail("overlap");
            // The count is tested before the put, so 384 logs pass and the 385th fails as
            // too_large.
            if (Math.abs(pos.getX() - seed.getX()) > RADIUS || Math.abs(pos.getZ() - seed.getZ()) > RADIUS
                    || Math.abs(pos.getY() - seed.getY()) > HEIGHT || logs.size() >= MAX_LOGS) {
                return Result.fail("too_large");
            }
            logs.put(pos, state);
            // All 26 neighbours are queued so that logs touching only at an edge or corner stay
            // connected.
            for (BlockPos next : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                queue.add(next.immutable());
            }
        }

        List<BlockPos> roots = logs.keySet().stream()
                .filter(p -> soil(level.getBlockState(p.below())))
                .sorted(Comparator.comparingLong(BlockPos::asLong))
                .toList();
        int footprints = roots.size();
        // A root is a log on soil; one root is a single trunk and four a 2×2 trunk, while two,
        // three or more are rejected.
        if (footprints != 1 && footprints != 4) return Result.fail("overlap");
        BlockPos root = roots.getFirst();
        if (footprints == 4) {
            if (!kind.allowsLarge) return Result.fail("overlap");
            // The smallest x and z give the north-west corner; the four roots must form exactly
            // that square at one height, each with logs 1 and 2 above it.
            int x = roots.stream().mapToInt(Vec3i::getX).min().orElseThrow();
            int z = roots.stream().mapToInt(Vec3i::getZ).min().orElseThrow();
            root = new BlockPos(x, roots.getFirst().getY(), z);
            if (!new HashSet<>(roots).equals(Set.of(root, root.east(), root.south(), root.east().south()))) {
                return Result.fail("overlap");
            }
            for (BlockPos base : roots) {
                for (int y = 1; y <= 2; y++) if (!logs.containsKey(base.above(y))) return Result.fail("overlap");
            }
        } else if (kind == TreeKind.DARK_OAK) {
            // Dark Oak is only accepted in its 2×2 form.
            return Result.fail("unsupported");
        }

        BlockPos base = root;
        // Fewer than three logs is too little to tell a tree from a post.
        if (logs.size() < 3 || logs.keySet().stream().anyMatch(p -> !inBounds(base, p))) {
            return Result.fail("overlap");
        }
        Set<BlockPos> leaves = new HashSet<>();
        for (BlockPos pos : logs.keySet()) {
            // trunk marks logs in a root's column; crown marks logs with this kind's leaves in the
            // 5×5×5 cube around them, and those leaves are collected for the final count.
            boolean trunk = roots.stream().anyMatch(p -> p.getX() == pos.getX() && p.getZ() == pos.getZ());
            boolean crown = false;
            for (BlockPos near : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
                if (!level.hasChunkAt(near)) return Result.fail("unloaded");
                BlockState state = level.getBlockState(near);
                if (state.is(kind.leaves)) { crown = true; leaves.add(near.immutable()); }
            }
            // A log off the trunk with no leaves nearby must carry another log in the 3×3 layer
            // above it, or it is treated as part of a build.
            if (!trunk && !crown && !hasLogAbove(logs, pos)) return Result.fail("overlap");
            if (hasStructureBeside(level, pos)) return Result.fail("overlap");
        }
        // At least six distinct leaf blocks are required; on success the site uses the corner root
        // and the problem string is empty.
        return leaves.size() < 6 ? Result.fail("not_tree") : new Result(new TreeSite(base, kind, roots), logs, "");
    }

    private static boolean hasLogAbove(Map<BlockPos, BlockState> logs, BlockPos pos) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) if (logs.containsKey(pos.offset(x, 1, z))) return true;
        }
        return false;
    }

    private static boolean hasStructureBeside(Level level, BlockPos pos) {
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(near);
            // Bee nests grow on trees and are not treated as built structures.
            if (state.is(Blocks.BEE_NEST)) continue;
            if (state.is(BlockTags.PLANKS)
                    || state.getBlock() instanceof StairBlock
                    || state.getBlock() instanceof SlabBlock
                    || state.getBlock() instanceof WallBlock
                    || state.getBlock() instanceof FenceBlock
                    || state.getBlock() instanceof HalfTransparentBlock
                    || state.getBlock() instanceof IronBarsBlock
                    || state.hasBlockEntity()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Air entries are skipped as logs already cut; a changed state, other wood beside a remaining
     * log, or a nearby built block ends the check with a reason code, and an empty string means
     * all still match.
     */
    public static String validateRemaining(Level level, TreeSite site) {
        for (Map.Entry<BlockPos, BlockState> entry : site.remaining.entrySet()) {
            BlockPos pos = entry.getKey();
            if (!level.hasChunkAt(pos)) return "unloaded";
            BlockState actual = level.getBlockState(pos);
            if (actual.isAir()) continue;
            if (!actual.equals(entry.getValue())) return "changed";
            for (BlockPos near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                if (!level.hasChunkAt(near)) return "unloaded";
                if (wood(level.getBlockState(near)) && !site.remaining.containsKey(near)) return "overlap";
            }
            if (hasStructureBeside(level, pos)) return "overlap";
        }
        return "";
    }

    public record Result(TreeSite site, Map<BlockPos, BlockState> logs, String problem) {
        /**
         * valid depends only on site; fail results carry an empty log map.
         */
        public boolean valid() { return site != null; }
        static Result fail(String reason) { return new Result(null, Map.of(), reason); }
    }
}
