package com.dravirel.manorfolk.forestry;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.Vec3;

public final class TreeAccess {
    /** Horizontal arm reach, measured from any log in the footprint. */
    static final double CLOSE = 1.9;
    /**
     * Horizontal radius of the leaf search in blockingLeaf.
     */
    public static final int LEAF_CLEAR_RADIUS = 6;
    private TreeAccess() {}
    /**
     * Whether the worker is level with the root, has a clear reach to it and stands within arm reach of a
     * trunk, or no closer standing spot exists.
     */
    public static boolean atTrunk(Villager worker, TreeSite site) {
        // The feet must be within 1.1 blocks of the root's height.
        return Math.abs(worker.getY() - site.root.getY()) <= 1.1
                && clearReach(worker, worker.position(), site)
                && (closeEnough(worker.position(), site) || !hasCloseSpot(worker.level(), site));
    }

    /** Whether the feet are within arm reach of at least one trunk in the footprint. */
    static boolean closeEnough(Vec3 feet, TreeSite site) {
        for (BlockPos log : site.footprint) {
            // Distance is measured to the centre of the log column. Height is ignored.
            double x = feet.x - (log.getX() + 0.5), z = feet.z - (log.getZ() + 0.5);
            if (x * x + z * z <= CLOSE * CLOSE) return true;
        }
        return false;
    }

    /**
     * Whether any standable spot borders the footprint. When none exists, such trees aren't gated on
     * standing close to a trunk.
     */
    static boolean hasCloseSpot(net.minecraft.world.level.BlockGetter level, TreeSite site) {
        for (BlockPos log : site.footprint) {
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = log.offset(dx, 0, dz);
                // Checks all eight neighbours of each log, diagonals included. Positions inside
                // the footprint never count.
                if (site.footprint.contains(pos) || !standable(level, pos)) continue;
                return true;
            }
        }
        return false;
    }

    private static boolean standable(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        var below = level.getBlockState(pos.below());
        // Standable means a sturdy top face below, no fluid at the feet, and no collision at the
        // feet or head.
        return below.isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP)
                && level.getBlockState(pos).getFluidState().isEmpty()
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }

    /**
     * Whether the root is within 3.5 blocks and the line from one block above the feet to it passes only
     * through the tree's logs, leaves or non-colliding blocks.
     */
    private static boolean clearReach(Villager worker, Vec3 feet, TreeSite site) {
        Vec3 end = Vec3.atCenterOf(site.root);
        // Squared limit of 12.25 from the feet to the root's centre.
        if (feet.distanceToSqr(end) > 3.5 * 3.5) return false;
        Vec3 start = feet.add(0.0, 1.0, 0.0), delta = end.subtract(start);
        // Samples five points per block of distance, with at least one step. The start point and
        // the root are never tested. For example, a length of 2.6 gives 13 steps and 12 tested
        // points.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 5.0));
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.containing(start.add(delta.scale((double) i / steps)));
            // An unloaded block along the line counts as blocked.
            if (!worker.level().hasChunkAt(pos)) return false;
            var state = worker.level().getBlockState(pos);
            if (!site.footprint.contains(pos) && !(state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock)
                    && !state.is(net.minecraft.tags.BlockTags.LEAVES)
                    && !state.getCollisionShape(worker.level(), pos).isEmpty()) return false;
        }
        return true;
    }

    /** The non-persistent leaf best placed between the worker and the trunk, or null. */
    public static BlockPos blockingLeaf(net.minecraft.world.level.Level level, Villager worker, TreeSite site) {
        // A footprint with more than one log is treated as a 2x2 trunk. Its centre is taken half a
        // block from the root toward +x and +z, and the search box extends one block further on
        // those sides.
        int wide = site.footprint.size() > 1 ? 1 : 0;
        Vec3 trunk = Vec3.atBottomCenterOf(site.root).add(wide * 0.5, 0.0, wide * 0.5);
        BlockPos best = null; double bestScore = Double.MAX_VALUE;
        // Only the root's level and the level above it are scanned.
        for (BlockPos pos : BlockPos.betweenClosed(site.root.offset(-LEAF_CLEAR_RADIUS, 0, -LEAF_CLEAR_RADIUS),
                site.root.offset(LEAF_CLEAR_RADIUS + wide, 1, LEAF_CLEAR_RADIUS + wide))) {
            if (!level.hasChunkAt(pos)) continue;
            var state = level.getBlockState(pos);
            // Persistent leaves are never chosen.
            if (!(state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock)
                    || state.getValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT)) continue;
            Vec3 center = Vec3.atBottomCenterOf(pos);
            // Lower leaves score slightly better, at 0.2 per block of height. On equal scores the
            // first leaf found is kept.
            double score = center.distanceTo(worker.position()) + center.distanceTo(trunk) + (pos.getY() - site.root.getY()) * 0.2;
            if (score < bestScore) { bestScore = score; best = pos.immutable(); }
        }
        return best;
    }

    public static net.minecraft.world.level.pathfinder.Path path(Villager worker, TreeSite site) { return path(worker, site, pos -> false); }

    /**
     * A reachable path to a standing spot with a clear reach to the trunk, preferring spots within arm
     * reach of a trunk, then the nearest; null if none.
     */
    public static net.minecraft.world.level.pathfinder.Path path(Villager worker, TreeSite site, java.util.function.Predicate<BlockPos> avoid) {
        java.util.List<BlockPos> candidates = new java.util.ArrayList<>();
        // Candidate standing spots lie in a 7x3x7 box around the root.
        for (BlockPos pos : BlockPos.betweenClosed(site.root.offset(-3, -1, -3), site.root.offset(3, 1, 3))) {
            if (!worker.level().hasChunkAt(pos) || avoid.test(pos)) continue;
            Vec3 feet = Vec3.atBottomCenterOf(pos);
            // A squared distance of 10.0 puts the feet within about 3.16 blocks of the root's
            // centre.
            if (worker.level().getFluidState(pos).isEmpty() && worker.level().getBlockState(pos.below())
                    .isFaceSturdy(worker.level(), pos.below(), net.minecraft.core.Direction.UP)
                    && feet.distanceToSqr(Vec3.atCenterOf(site.root)) <= 10.0
                    && worker.level().noCollision(worker, worker.getDimensions(worker.getPose()).makeBoundingBox(feet))
                    && clearReach(worker, feet, site)) candidates.add(pos.immutable());
        }
        // Spots within arm reach come first, then spots nearer the worker. Each candidate runs a
        // full pathfind, stopping at the first path that reaches.
        candidates.sort(Comparator.comparingInt((BlockPos pos) -> closeEnough(
                        net.minecraft.world.phys.Vec3.atBottomCenterOf(pos), site) ? 0 : 1)
                .thenComparingDouble(pos -> pos.distSqr(worker.blockPosition())));
        for (BlockPos pos : candidates) {
            net.minecraft.world.level.pathfinder.Path path = worker.getNavigation().createPath(pos, 0);
            if (path != null && path.canReach()) return path;
        }
        return null;
    }
}
