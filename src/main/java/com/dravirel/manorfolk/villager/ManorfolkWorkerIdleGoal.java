/*
 * Runs a villager's server-side idle time as one AI goal that owns movement and looking. It is
 * active only while leisure is allowed and the villager has no social partner, and each activation
 * picks one activity: resting on a bench or on the ground, walking to an inspection point and
 * looking at it, wandering near the anchor, or pausing. canUse picks the phase, and the find
 * methods fill in destination, path and any bench or ground target. start sends the villager along
 * that path and sets a deadline, tick moves between phases, and stop frees the bench and sets
 * cooldowns. All timers are absolute game-time ticks kept in fields across activations.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.WoodenBenchBlock;
import com.dravirel.manorfolk.entity.BenchSeatEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ManorfolkWorkerIdleGoal extends Goal {
	/**
	 * WALK covers both wandering and walking to an inspection stand. INSPECT is entered from
	 * finishWalk, and REST means the worker is riding a BenchSeatEntity.
	 */
	private enum Phase {
		WALK,
		INSPECT,
		PAUSE,
		APPROACH,
		GROUND_APPROACH,
		REST
	}

	private final WorkerPathProgress pathProgress = new WorkerPathProgress();
	private final Villager worker;
	private Phase phase;
	private Vec3 destination;
	private Vec3 lookTarget;
	private BlockPos bench;
	private BlockPos ground;
	private Path path;
	/**
	 * The deadline checked by canContinueToUse; many branches set it to now so the goal ends at
	 * the next check.
	 */
	private long until;
	/**
	 * Set by stop to 10 to 40 ticks ahead; until then canUse starts nothing unless the worker is
	 * already seated.
	 */
	private long nextActivity;
	/**
	 * Earliest time a new bench or ground rest may be sought: at least 800 ticks after a rest and
	 * 200 after a bench release.
	 */
	private long nextBench;
	/**
	 * Reset in start; a ground approach gets one re-issued move, and a walk gets two replans
	 * before it gives up.
	 */
	private int routeRetries;

	public ManorfolkWorkerIdleGoal(final Villager worker) {
		this.worker = worker;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		if (worker.level().isClientSide || !WorkerLeisureManager.canIdle(worker) || WorkerSocialManager.partner(worker) != null) {
			return false;
		}
		final long now = worker.level().getGameTime();
		// A worker still seated resumes REST before the cooldown check, so a seat is never left
		// without a goal. For a ground seat bench stays null so stop releases no bench.
		if (worker.getVehicle() instanceof BenchSeatEntity seat) {
			bench = seat.isGroundRest() ? null : seat.benchPos();
			phase = Phase.REST;
			return true;
		}
		if (now < nextActivity) {
			return false;
		}
		final BlockPos anchor = WorkerLeisureManager.anchor(worker);
		// Rest is tried on a 1 in 4 roll, bench before ground, so ground rest is used only when no
		// reachable bench exists. Once the cooldown has passed, canUse always returns true and
		// falls back to PAUSE.
		if (now >= nextBench && WorkerSocialManager.available(worker) && worker.getRandom().nextInt(4) == 0) {
			if (findBench(anchor)) {
				phase = Phase.APPROACH;
				return true;
			}
			if (findGround(anchor)) {
				phase = Phase.GROUND_APPROACH;
				return true;
			}
		}
		if (!WorkerLeisureManager.inspectionPoints(worker).isEmpty() && worker.getRandom().nextInt(3) == 0 && findInspection(anchor)) {
			phase = Phase.WALK;
			return true;
		}
		if (findWalk(anchor)) {
			phase = Phase.WALK;
			return true;
		}
		phase = Phase.PAUSE;
		return true;
	}

	@Override
	public void start() {
		// Clearing the brain's walk target and path stops the villager's own brain movement from
		// overriding the path chosen in canUse.
		worker.getNavigation().stop();
		worker.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		worker.getBrain().eraseMemory(MemoryModuleType.PATH);
		WorkerHeldItemManager.show(worker, ItemStack.EMPTY);
		routeRetries = 0;
		final long now = worker.level().getGameTime();
		// Worked ranges: REST lasts 200 to 360 ticks, PAUSE 20 to 50, INSPECT 50 to 100, and the
		// moving phases get a flat 160-tick budget.
		until = now + (phase == Phase.REST ? 200 + worker.getRandom().nextInt(161) : phase == Phase.PAUSE ? 20 + worker.getRandom().nextInt(31)
				: phase == Phase.INSPECT ? 50 + worker.getRandom().nextInt(51) : 160);
		if (phase == Phase.WALK || phase == Phase.APPROACH || phase == Phase.GROUND_APPROACH) {
			// path was set by the find method that chose this phase.
			worker.getNavigation().moveTo(path, 0.45D);
		}
	}

	@Override
	public boolean canContinueToUse() {
		if (!WorkerLeisureManager.canIdle(worker) || worker.level().getGameTime() >= until) {
			return false;
		}
		// A rest ends once the seat is gone or the worker becomes socially busy; an approach ends
		// if its bench or ground spot is taken. WALK, INSPECT and PAUSE end only at the deadline.
		if (phase == Phase.REST) {
			return worker.getVehicle() instanceof BenchSeatEntity && WorkerSocialManager.available(worker);
		} else {
			return phase == Phase.GROUND_APPROACH
					? WorkerSocialManager.available(worker) && WorkerGroundRest.available(worker, ground)
					: phase != Phase.APPROACH
							|| WorkerSocialManager.available(worker) && BenchSeats.available(worker, bench);
		}
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		final long now = worker.level().getGameTime();
		if (phase == Phase.REST) {
			worker.getNavigation().stop();
			return;
		}
		if (phase == Phase.PAUSE) {
			return;
		}
		if (phase == Phase.INSPECT) {
			if (lookTarget != null) {
				worker.getLookControl().setLookAt(lookTarget.x, lookTarget.y, lookTarget.z);
			}
			return;
		}
		// This progress check runs before any phase-specific step in all three moving phases; a
		// true result ends the activation at once.
		if (pathProgress.tick(worker, BlockPos.containing(destination))) {
			until = now;
			return;
		}
		if (phase == Phase.GROUND_APPROACH) {
			// Arrival is within one block (squared distance 1). A successful sit turns into a 160
			// to 280 tick rest, and nextBench then lands 800 ticks after that rest ends.
			if (worker.distanceToSqr(destination) <= 1) {
				if (WorkerGroundRest.sit(worker, ground)) {
					phase = Phase.REST;
					until = now + 160 + worker.getRandom().nextInt(121);
					nextBench = until + 800;
				} else {
					until = now;
				}
			} else if (worker.getNavigation().isDone()) {
				// Only the first stall re-issues a move, this time to raw coordinates rather than
				// the stored path; a second stall ends the activation.
				if (routeRetries++ == 0) {
					worker.getNavigation().moveTo(destination.x, destination.y, destination.z, 0.45D);
				} else {
					until = now;
				}
			}
			return;
		}
		if (phase == Phase.APPROACH) {
			// The bench is reserved again on every tick; if another villager now holds it, the
			// approach ends.
			if (!BenchSeats.reserve(worker, bench)) {
				until = now;
				return;
			}
			// Arrival means within 2 blocks (squared 4). If navigation stops farther away, or
			// sitting fails, the activation ends.
			if (worker.position().distanceToSqr(destination) < 4 || worker.getNavigation().isDone()) {
				if (worker.position().distanceToSqr(destination) < 4 && BenchSeats.sit(worker, bench)) {
					phase = Phase.REST;
					until = now + 200 + worker.getRandom().nextInt(201);
					nextBench = until + 800;
				} else {
					until = now;
				}
			}
			return;
		}
		if (worker.position().distanceToSqr(destination) < 4) {
			finishWalk(now);
			return;
		}
		if (worker.getNavigation().isDone()) {
			// A stalled walk still counts as arrived within 2.5 blocks (squared 6.25).
			if (worker.position().distanceToSqr(destination) < 6.25) {
				finishWalk(now);
				return;
			}
			// With routeRetries at 0 and then 1 the walk replans; at 2, or when no route exists,
			// the goal ends 10 ticks later. Each replan also caps the remaining time at 120 ticks.
			if (routeRetries++ >= 2 || !findWalk(WorkerLeisureManager.anchor(worker))) {
				until = now + 10;
				return;
			}
			until = Math.min(until, now + 120);
			worker.getNavigation().moveTo(path, 0.45D);
		}
	}

	/**
	 * A stored lookTarget turns the arrival into INSPECT; otherwise the worker pauses.
	 */
	private void finishWalk(final long now) {
		worker.getNavigation().stop();
		if (lookTarget != null) {
			phase = Phase.INSPECT;
			until = now + 50 + worker.getRandom().nextInt(51);
			worker.getLookControl().setLookAt(lookTarget.x, lookTarget.y, lookTarget.z);
		} else {
			phase = Phase.PAUSE;
			until = now + 20 + worker.getRandom().nextInt(31);
		}
	}

	@Override
	public void stop() {
		// Any ground rest, even an unfinished approach, sets the long 800-tick cooldown. Releasing
		// a bench adds at least 200 more, and the seat is kept only while a meal allows it.
		if (ground != null || phase == Phase.REST) {
			nextBench = Math.max(nextBench, worker.level().getGameTime() + 800);
		}
		if (bench != null) {
			BenchSeats.release(worker, bench);
			bench = null;
			nextBench = Math.max(nextBench, worker.level().getGameTime() + 200);
		}
		if (worker.getVehicle() instanceof BenchSeatEntity && !WorkerLeisureManager.canKeepSeatForMeal(worker)) {
			worker.stopRiding();
		}
		worker.getNavigation().stop();
		path = null;
		destination = null;
		lookTarget = null;
		ground = null;
		// Clearing these fields keeps a stale destination or target out of the next activation.
		nextActivity = worker.level().getGameTime() + 10 + worker.getRandom().nextInt(31);
	}

	private boolean findGround(final BlockPos anchor) {
		// The first attempt tests the worker's own block; the other 17 pick random offsets of up
		// to ±4 horizontally and ±1 vertically.
		for (int attempt = 0; attempt < 18; attempt++) {
			final BlockPos pos = attempt == 0 ? worker.blockPosition() : worker.blockPosition().offset(
					worker.getRandom().nextInt(9) - 4, worker.getRandom().nextInt(3) - 1, worker.getRandom().nextInt(9) - 4);
			final Vec3 at = Vec3.atBottomCenterOf(pos);
			if (WorkerLeisureManager.local(anchor, at) && WorkerGroundRest.available(worker, pos)) {
				final Path candidate = worker.getNavigation().createPath(pos, 0);
				if (candidate != null && candidate.canReach()) {
					ground = pos;
					destination = at;
					path = candidate;
					return true;
				}
			}
		}
		return false;
	}

	private boolean findBench(final BlockPos anchor) {
		final List<BlockPos> candidates = new ArrayList<>();
		// Scans a box of LOCAL_RADIUS horizontally and ±3 vertically. Positions from betweenClosed
		// are reused by the iterator, so each kept one is made immutable.
		for (final BlockPos pos : BlockPos.betweenClosed(anchor.offset(-WorkerLeisureManager.LOCAL_RADIUS, -3, -WorkerLeisureManager.LOCAL_RADIUS), anchor.offset(WorkerLeisureManager.LOCAL_RADIUS, 3, WorkerLeisureManager.LOCAL_RADIUS))) {
			if (WorkerLeisureManager.local(anchor, Vec3.atBottomCenterOf(pos)) && worker.level().hasChunkAt(pos)
					&& worker.level().getBlockState(pos).getBlock() instanceof WoodenBenchBlock && BenchSeats.available(worker, pos)) {
				candidates.add(pos.immutable());
			}
		}
		// Benches are tried nearest first, and the worker must stand on the block in front along
		// FACING. That spot needs a clear box for the worker, a reachable path and a successful
		// reservation.
		candidates.sort(Comparator.comparingDouble(pos -> worker.distanceToSqr(Vec3.atCenterOf(pos))));
		for (final BlockPos pos : candidates) {
			final Direction facing = worker.level().getBlockState(pos).getValue(WoodenBenchBlock.FACING);
			final Vec3 approach = Vec3.atBottomCenterOf(pos.relative(facing));
			if (worker.level().noCollision(worker,
					worker.getDimensions(worker.getPose()).makeBoundingBox(approach))) {
				final Path candidate = worker.getNavigation().createPath(BlockPos.containing(approach), 0);
				if (candidate != null && candidate.canReach() && BenchSeats.reserve(worker, pos)) {
					bench = pos;
					destination = approach;
					path = candidate;
					return true;
				}
			}
		}
		return false;
	}

	private boolean findInspection(final BlockPos anchor) {
		final List<BlockPos> points = WorkerLeisureManager.inspectionPoints(worker);
		if (points.isEmpty()) {
			return false;
		}
		// Up to 12 random picks. The stand is one of the four horizontal neighbours of the block
		// above the point, tried in a rotated order, and the worker looks at the centre of that
		// block above.
		for (int attempt = 0; attempt < 12; attempt++) {
			final BlockPos point = points.get(worker.getRandom().nextInt(points.size()));
			final List<Direction> directions = new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
			Collections.rotate(directions, worker.getRandom().nextInt(directions.size()));
			for (final Direction direction : directions) {
				final BlockPos stand = point.above().relative(direction);
				final Vec3 candidate = Vec3.atBottomCenterOf(stand);
				final Vec3 target = Vec3.atCenterOf(point.above());
				// The stand must be at least √2 blocks away (squared 2), loaded, and clear of
				// collisions.
				if (WorkerLeisureManager.local(anchor, candidate) && worker.distanceToSqr(candidate) >= 2 && worker.level().hasChunkAt(stand)
						&& worker.level().noCollision(worker, worker.getDimensions(worker.getPose()).makeBoundingBox(candidate))) {
					final Path route = worker.getNavigation().createPath(stand, 0);
					if (route != null && route.canReach()) {
						destination = candidate;
						lookTarget = target;
						path = route;
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean findWalk(final BlockPos anchor) {
		// Clearing lookTarget means a walk found here, including a replan during an inspection
		// trip, ends in PAUSE rather than INSPECT.
		lookTarget = null;
		if (!WorkerLeisureManager.local(anchor, worker.position())) {
			// Outside the local area the worker heads back toward the anchor, up to 8 blocks
			// horizontally and 3 vertically, within a 90° cone. The candidate is rejected unless
			// it is closer to the anchor than the worker is.
			final Vec3 home = DefaultRandomPos.getPosTowards(worker, 8, 3, Vec3.atBottomCenterOf(anchor), Math.PI / 2);
			if (home == null || home.distanceToSqr(Vec3.atCenterOf(anchor)) >= worker.distanceToSqr(Vec3.atCenterOf(anchor))) {
				return false;
			}
			final Path route = worker.getNavigation().createPath(BlockPos.containing(home), 0);
			if (route != null && route.canReach()) {
				destination = home;
				path = route;
				return true;
			}
			return false;
		}
		// A villager within 1.5 blocks (squared 2.25) makes the eight attempts choose spots away
		// from it.
		final Villager neighbor = worker.level().getEntitiesOfClass(Villager.class, worker.getBoundingBox().inflate(1.5),
				other -> other != worker && worker.distanceToSqr(other) < 2.25).stream().findFirst().orElse(null);
		for (int attempt = 0; attempt < 8; attempt++) {
			final Vec3 candidate = neighbor == null ? LandRandomPos.getPos(worker, 4, 2)
					: LandRandomPos.getPosAway(worker, 4, 2, neighbor.position());
			// A candidate is skipped if it lies outside the local area, is under √2 blocks away,
			// or already has another villager within 1.5 blocks of it.
			if (candidate == null || !WorkerLeisureManager.local(anchor, candidate) || worker.distanceToSqr(candidate) < 2 || !worker.level().getEntitiesOfClass(
					Villager.class, new AABB(candidate, candidate).inflate(1.5),
					other -> other != worker && other.position().distanceToSqr(candidate) < 2.25).isEmpty()) {
				continue;
			}
			final Path route = worker.getNavigation().createPath(BlockPos.containing(candidate), 0);
			if (route != null && route.canReach()) {
				destination = candidate;
				path = route;
				return true;
			}
		}
		return false;
	}
}
