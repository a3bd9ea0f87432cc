/*
 * Decides whether villagers can physically reach field work targets, storage blocks and beds. Each
 * check first builds a list of standable positions around the target: a feet block with no
 * collision or holding a crop, empty space above it and a solid block below it. A villager already
 * close to one of those positions counts as reaching it; otherwise the villager's navigation is
 * asked for a path to the nearest candidate that reports it can reach. Field-level checks look up
 * the assigned villager ids in the level and pass when any loaded worker succeeds, or when no
 * assigned worker is loaded at all.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;

public final class FieldAccessValidator {
    /**
     * Passed as the accuracy argument of the navigation's createPath for storage targets.
     */
    private static final int STORAGE_PATH_ACCURACY = 1;
    private static final int WORK_PATH_ACCURACY = 1;
    private static final int BED_PATH_ACCURACY = 1;
    /**
     * Largest horizontal distance that hasDirectStandableRoute will walk, measured as the larger
     * of the x and z offsets; longer routes fail outright.
     */
    private static final int BED_DIRECT_ROUTE_RANGE = 96;
    /**
     * This order only sets the order in which candidates are added, because createPathToAny
     * re-sorts them by distance.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
    };

    private FieldAccessValidator() {
    }

    /**
     * Returns true when no assigned worker is loaded. Otherwise the storage needs at least one
     * standable side, and at least one loaded worker must reach it.
     */
    public static boolean canReachStorage(ServerLevel level, FieldFlagBlockEntity field, BlockPos storagePos) {
        List<Villager> workers = new ArrayList<>();
        for (UUID workerId : field.getAssignedVillagerIds()) {
            Entity entity = level.getEntity(workerId);
            if (entity instanceof Villager villager) {
                workers.add(villager);
            }
        }
        // Workers that are not loaded cannot be checked, so they never block the field.
        if (workers.isEmpty()) {
            return true;
        }

        // The emptiness test short-circuits, so no worker path is built when no side of the
        // storage is standable.
        return !storageInteractionPositions(level, storagePos).isEmpty()
                && workers.stream().anyMatch(worker -> canReachStorage(worker, storagePos));
    }

    /**
     * A villager within distSqr 2 of a standable side already counts as reaching it. For example,
     * a diagonal offset of (1,0,1) gives 2, so no path is needed.
     */
    public static boolean canReachStorage(Villager villager, BlockPos storagePos) {
        return isAtStorageInteractionPosition(villager, storagePos)
                || createStoragePath(villager, storagePos) != null;
    }

    public static boolean canReach(Villager villager, BlockPos target) {
        return isAtWorkInteractionPosition(villager, target)
                || createPath(villager, target) != null;
    }

    /**
     * Uses three checks in turn: standing near a bedside position, a reachable navigation path,
     * and then a straight walk over standable blocks.
     */
    public static boolean canReachBed(Villager villager, BlockPos bedHead) {
        // On a client-side level the check always returns false.
        if (!(villager.level() instanceof ServerLevel level)) {
            return false;
        }

        List<BlockPos> interactionPositions = bedInteractionPositions(level, bedHead);
        if (interactionPositions.stream().anyMatch(candidate -> candidate.distSqr(villager.blockPosition()) <= 2.0D)) {
            return true;
        }
        if (createPathToAny(villager, interactionPositions, BED_PATH_ACCURACY) != null) {
            return true;
        }

        // This is a fallback for when navigation finds no full path. The straight-line walk is
        // limited to 96 blocks across and 8 blocks of height.
        return interactionPositions.stream()
                .anyMatch(candidate -> hasDirectStandableRoute(level, villager.blockPosition(), candidate));
    }

    /**
     * Returns false only when at least one assigned worker is loaded and none of them can reach
     * the target. With no loaded workers it returns true.
     */
    public static boolean canAnyAssignedWorkerReach(ServerLevel level, FieldFlagBlockEntity field, BlockPos target) {
        boolean foundLoadedWorker = false;
        for (UUID workerId : field.getAssignedVillagerIds()) {
            Entity entity = level.getEntity(workerId);
            if (entity instanceof Villager villager) {
                foundLoadedWorker = true;
                if (canReach(villager, target)) {
                    return true;
                }
            }
        }
        return !foundLoadedWorker;
    }

    /**
     * Works the same way as canAnyAssignedWorkerReach, but tests storage reachability for each
     * loaded worker.
     */
    public static boolean canAnyAssignedWorkerReachStorage(ServerLevel level, FieldFlagBlockEntity field, BlockPos storagePos) {
        boolean foundLoadedWorker = false;
        for (UUID workerId : field.getAssignedVillagerIds()) {
            Entity entity = level.getEntity(workerId);
            if (entity instanceof Villager villager) {
                foundLoadedWorker = true;
                if (canReachStorage(villager, storagePos)) {
                    return true;
                }
            }
        }
        return !foundLoadedWorker;
    }

    /**
     * The level is cast to ServerLevel without a check, so this must only be called on the server
     * side.
     */
    public static Path createPath(Villager villager, BlockPos target) {
        return createPathToAny(villager, workInteractionPositions((ServerLevel) villager.level(), target), WORK_PATH_ACCURACY);
    }

    public static Path createStoragePath(Villager villager, BlockPos storagePos) {
        return createPathToAny(villager, storageInteractionPositions((ServerLevel) villager.level(), storagePos), STORAGE_PATH_ACCURACY);
    }

    /**
     * Sorts the given list in place, nearest first, and returns the first path that navigation
     * reports as reaching its end. It returns null when the list is empty or no candidate can be
     * reached.
     */
    private static Path createPathToAny(Villager villager, List<BlockPos> candidates, int accuracy) {
        candidates.sort(Comparator.comparingDouble(pos -> pos.distSqr(villager.blockPosition())));
        for (BlockPos candidate : candidates) {
            // A villager already standing on a candidate gets the path its navigation currently
            // holds, instead of a newly built one.
            if (villager.blockPosition().equals(candidate)) {
                return villager.getNavigation().getPath();
            }
            Path path = villager.getNavigation().createPath(candidate, accuracy);
            // createPath can return a partial path that stops short of the candidate, and canReach
            // rejects such paths.
            if (path != null && path.canReach()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Checks only the four blocks next to the storage at the same height, with nothing above or
     * below.
     */
    private static List<BlockPos> storageInteractionPositions(ServerLevel level, BlockPos storagePos) {
        List<BlockPos> positions = new ArrayList<>();
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            BlockPos candidate = storagePos.relative(direction);
            if (isStandable(level, candidate)) {
                positions.add(candidate.immutable());
            }
        }
        return positions;
    }

    /**
     * Builds up to ten candidates: the target, the block above it, the four neighbours and the
     * block above each neighbour. addIfStandable drops any duplicates.
     */
    private static List<BlockPos> workInteractionPositions(ServerLevel level, BlockPos target) {
        List<BlockPos> positions = new ArrayList<>();
        addIfStandable(level, positions, target);
        addIfStandable(level, positions, target.above());
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            BlockPos adjacent = target.relative(direction);
            addIfStandable(level, positions, adjacent);
            addIfStandable(level, positions, adjacent.above());
        }
        return positions;
    }

    /**
     * If the block is not a bed, otherHalf stays equal to bedHead, and the second call adds
     * nothing new because of deduplication.
     */
    private static List<BlockPos> bedInteractionPositions(ServerLevel level, BlockPos bedHead) {
        List<BlockPos> positions = new ArrayList<>();
        BlockPos otherHalf = bedHead;
        BlockState state = level.getBlockState(bedHead);
        if (state.getBlock() instanceof BedBlock) {
            Direction facing = state.getValue(BedBlock.FACING);
            // From the head part, the other half lies opposite the facing direction; from the foot
            // part, it lies along the facing direction.
            otherHalf = state.getValue(BedBlock.PART) == BedPart.HEAD
                    ? bedHead.relative(facing.getOpposite())
                    : bedHead.relative(facing);
        }

        addBedsidePositions(level, positions, bedHead);
        addBedsidePositions(level, positions, otherHalf);
        return positions;
    }

    private static void addBedsidePositions(ServerLevel level, List<BlockPos> positions, BlockPos bedPart) {
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            addIfStandable(level, positions, bedPart.relative(direction));
        }
    }

    private static boolean hasDirectStandableRoute(ServerLevel level, BlockPos start, BlockPos target) {
        int deltaX = target.getX() - start.getX();
        int deltaZ = target.getZ() - start.getZ();
        // Takes one step per block of the larger horizontal offset. For example, an offset of (5,
        // 2) gives 5 steps.
        int steps = Math.max(Math.abs(deltaX), Math.abs(deltaZ));
        if (steps > BED_DIRECT_ROUTE_RANGE || Math.abs(target.getY() - start.getY()) > 8) {
            return false;
        }
        // When start and target share a column, the route succeeds only if their heights differ by
        // at most one.
        if (steps == 0) {
            return Math.abs(target.getY() - start.getY()) <= 1;
        }

        int currentY = start.getY();
        for (int step = 1; step <= steps; step++) {
            // For example, from (0,64,0) to (4,66,2), step 2 has progress 0.5, which gives x 2, z
            // 1 and desiredY 65.
            double progress = (double) step / (double) steps;
            int x = (int) Math.round(start.getX() + deltaX * progress);
            int z = (int) Math.round(start.getZ() + deltaZ * progress);
            int desiredY = (int) Math.round(start.getY() + (target.getY() - start.getY()) * progress);
            // Each step may change height by at most one block from the last step, and any step
            // that cannot stand ends the route.
            BlockPos next = findStandableStep(level, x, currentY, desiredY, z);
            if (next == null) {
                return false;
            }
            currentY = next.getY();
        }

        // The route may drift in height, so the final height must still be within one block of the
        // target.
        return Math.abs(currentY - target.getY()) <= 1;
    }

    private static BlockPos findStandableStep(ServerLevel level, int x, int currentY, int desiredY, int z) {
        // Tries staying level first, then the interpolated height, then one block up, then one
        // block down. The interpolated height is skipped when it is more than one block from
        // currentY.
        int[] candidates = new int[]{currentY, desiredY, currentY + 1, currentY - 1};
        for (int y : candidates) {
            if (Math.abs(y - currentY) <= 1) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (isStandable(level, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static void addIfStandable(ServerLevel level, List<BlockPos> positions, BlockPos candidate) {
        if (isStandable(level, candidate) && !positions.contains(candidate)) {
            // Stores an immutable copy because the candidate position passed in may be mutable.
            positions.add(candidate.immutable());
        }
    }

    public static boolean isAtStorageInteractionPosition(Villager villager, BlockPos storagePos) {
        return storageInteractionPositions((ServerLevel) villager.level(), storagePos).stream()
                .anyMatch(candidate -> candidate.distSqr(villager.blockPosition()) <= 2.0D);
    }

    /**
     * Work targets use the wider radius of distSqr 4, so a villager two blocks away in a straight
     * line already counts as reaching it.
     */
    public static boolean isAtWorkInteractionPosition(Villager villager, BlockPos target) {
        return workInteractionPositions((ServerLevel) villager.level(), target).stream()
                .anyMatch(candidate -> candidate.distSqr(villager.blockPosition()) <= 4.0D);
    }

    /**
     * The crop exception lets a villager stand inside a planted field block.
     */
    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        return (level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                || level.getBlockState(feet).getBlock() instanceof CropBlock)
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty();
    }

}
