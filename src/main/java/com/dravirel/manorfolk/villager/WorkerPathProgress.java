package com.dravirel.manorfolk.villager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Watches a worker's actual progress toward one navigation target and picks recovery moves
 * when the worker stops moving.
 */
public final class WorkerPathProgress {

    /** Motionless ticks between recovery attempts. */
    static final int STUCK_TICKS = 40;
    /** Recovery sidesteps tried before giving up on the target. */
    static final int MAX_RECOVERIES = 3;

    /**
     * This is a squared distance: moving less than 0.5 blocks from the anchor counts as standing
     * still.
     */
    private static final double STILL_DISTANCE_SQR = 0.25D;
    /**
     * Getting at least one block closer than the best distance so far counts as real progress and
     * refunds all recoveries.
     */
    private static final double REAL_PROGRESS = 1.0D;
    private static final double SIDESTEP_SPEED = 0.55D;

    /** Recovery decision for the current navigation attempt. */
    public enum Step {
        /** Keep navigating. */
        CONTINUE,
        /** Stuck, but recovery is still worth it. */
        SIDESTEP,
        /** Stuck past all recoveries; give up on the target. */
        GIVE_UP
    }

    private BlockPos target;
    /**
     * Null until the first observation, which forces the first call into the fresh-journey branch.
     */
    private Vec3 anchor;
    private long lastTick = Long.MIN_VALUE;
    private int stillTicks;
    private int recoveries;
    /** Closest distance reached so far; getting a block closer resets the recovery count. */
    private double bestDistance;

    /**
     * Observes the current instant: resets on a new target or journey gap, remembers real
     * progress, shoves the worker sideways once per stuck period, and gives up after
     * {@link #MAX_RECOVERIES} recoveries. Returns whether the worker should give up on the target.
     */
    public boolean tick(Villager worker, BlockPos destination) {
        Step step = step(worker.position(), destination, worker.level().getGameTime());
        if (step == Step.SIDESTEP) {
            sidestep(worker);
        }

        return step == Step.GIVE_UP;
    }

    /** Decides one tick without moving the worker. */
    Step step(Vec3 position, BlockPos destination, long now) {
        double distance = Math.sqrt(position.distanceToSqr(Vec3.atBottomCenterOf(destination)));
        // A new target or a gap of more than five ticks starts a fresh journey.
        if (!destination.equals(target) || now - lastTick > 5L || anchor == null) {
            target = destination.immutable();
            anchor = position;
            stillTicks = 0;
            recoveries = 0;
            bestDistance = distance;
            lastTick = now;
            return Step.CONTINUE;
        }
        lastTick = now;

        if (distance <= bestDistance - REAL_PROGRESS) {
            bestDistance = distance;
            recoveries = 0;
        }

        // Any move of half a block or more resets the still counter, even without getting closer.
        // Pacing around never triggers recovery; only staying put does.
        if (position.distanceToSqr(anchor) >= STILL_DISTANCE_SQR) {
            anchor = position;
            stillTicks = 0;
            return Step.CONTINUE;
        }

        // The anchor is not moved when a stuck period ends, so the next period keeps measuring
        // from the same spot.
        if (++stillTicks < STUCK_TICKS) {
            return Step.CONTINUE;
        }

        stillTicks = 0;
        // Stuck periods 1 to 3 return SIDESTEP and the fourth gives up. Real progress in between
        // sets the count back to 0.
        if (++recoveries > MAX_RECOVERIES) {
            recoveries = 0;
            return Step.GIVE_UP;
        }

        return Step.SIDESTEP;
    }

    /** Moves the worker to a random reachable, standable spot nearby; the reach grows with each recovery. */
    private void sidestep(Villager worker) {
        worker.getNavigation().stop();

        BlockPos origin = worker.blockPosition();
        // recoveries is already incremented when this runs, so the three sidesteps reach 2, 3 and
        // 3 blocks.
        int reach = Math.min(recoveries + 1, MAX_RECOVERIES);
        List<BlockPos> candidates = new ArrayList<>();
        for (int distance = 1; distance <= reach; distance++) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Each distance adds 4 directions times 3 heights, which is 12 candidates. A
                    // reach of 2 gives 24.
                    candidates.add(origin.relative(direction, distance).above(dy));
                }
            }
        }

        // Collections.shuffle needs a java.util.Random, so one is seeded from the worker's
        // RandomSource.
        Collections.shuffle(candidates, new Random(worker.getRandom().nextLong()));
        for (BlockPos candidate : candidates) {
            if (!standable(worker, candidate)) {
                continue;
            }

            Path path = worker.getNavigation().createPath(candidate, 0);
            // If no candidate is standable and reachable, the worker stays stopped and the next
            // stuck period is counted as usual.
            if (path != null && path.canReach() && worker.getNavigation().moveTo(path, SIDESTEP_SPEED)) {
                return;
            }
        }
    }

    private static boolean standable(Villager worker, BlockPos feet) {
        Level level = worker.level();
        if (!level.hasChunkAt(feet) || !level.getFluidState(feet).isEmpty()) {
            return false;
        }

        // A block with a collision shape must be under the feet, otherwise the spot can't be stood
        // on.
        if (level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()) {
            return false;
        }

        return level.noCollision(worker,
                worker.getDimensions(worker.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(feet)));
    }
}
