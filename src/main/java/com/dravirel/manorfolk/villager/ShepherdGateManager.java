/*
 * Lets a shepherd villager open and close the fence gates its assigned shearing stand lists as it
 * walks a path. `tick` refreshes the villager's gate positions from the stand every 20 ticks and
 * opens own gates at the path's previous and next nodes. It also steers an idle villager standing
 * in a gate out of it, and closes gates it opened once they are off-route, farther than about a
 * block, and free of entities. GATES holds allowed positions and OPENED holds gates to close, both
 * keyed by villager UUID. The public `isOwnGate` answers from GATES, and `forget` drops both maps'
 * entries and closes what it can.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class ShepherdGateManager {
    /**
     * Allowed gate positions per villager, packed with `BlockPos.asLong`. Each refresh replaces
     * the whole set, and the entry is removed when there are no gates or no valid stand.
     */
    private static final Map<UUID, Set<Long>> GATES = new ConcurrentHashMap<>();
    /**
     * Gates this villager opened and still has to close. Emptied sets are removed, so
     * `containsKey` signals outstanding work.
     */
    private static final Map<UUID, Set<BlockPos>> OPENED = new HashMap<>();
    /**
     * Squared distance from the gate centre, about 1.05 blocks, within which the villager still
     * counts as passing through.
     */
    private static final double PASSED_SQUARED = 1.1;

    private ShepherdGateManager() {}

    /**
     * Non-villagers never match. Coordinates are packed the same way `refreshGates` stores them.
     */
    public static boolean isOwnGate(Mob mob, int x, int y, int z) {
        if (!(mob instanceof Villager)) return false;
        var gates = GATES.get(mob.getUUID());
        return gates != null && gates.contains(BlockPos.asLong(x, y, z));
    }

    public static void tick(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level)) return;
        // Refreshing about once per second means a changed gate list takes effect up to 19 ticks
        // late.
        if (worker.tickCount % 20 == 0) refreshGates(worker, level);
        // Skips path work when no gates are allowed and none are left open.
        if (!GATES.containsKey(worker.getUUID()) && !OPENED.containsKey(worker.getUUID())) return;

        Path path = worker.getNavigation().getPath();
        Node previous = null;
        Node next = null;
        // Gates are only opened while a path is in progress. Otherwise previous and next stay
        // null, so `closePassed` treats no gate as on route.
        if (path != null && !path.notStarted() && !path.isDone()) {
            previous = path.getPreviousNode();
            next = path.getNextNode();
            open(level, worker, previous);
            open(level, worker, next);
        }
        stepOutOfGateway(level, worker);
        closePassed(level, worker, previous, next);
    }

    /**
     * Acts only when navigation is done and the villager stands in one of its own gates. It picks
     * the nearer of the blocks in front of and behind the gate's facing and steers to that block's
     * centre at speed 0.6. For a gate facing north, front is the block to the north.
     */
    private static void stepOutOfGateway(ServerLevel level, Villager worker) {
        var at = worker.blockPosition();
        if (!isOwnGate(worker, at.getX(), at.getY(), at.getZ()) || !worker.getNavigation().isDone()) return;
        var state = level.getBlockState(at);
        if (!(state.getBlock() instanceof FenceGateBlock)) return;
        var facing = state.getValue(FenceGateBlock.FACING);
        var front = at.relative(facing);
        var back = at.relative(facing.getOpposite());
        var out = worker.distanceToSqr(front.getCenter()) <= worker.distanceToSqr(back.getCenter()) ? front : back;
        worker.getMoveControl().setWantedPosition(out.getX() + 0.5, out.getY(), out.getZ() + 0.5, 0.6);
    }

    /**
     * Gates are dropped when the assignment is missing, in another dimension, unloaded, or the
     * block entity there is not a shearing stand.
     */
    private static void refreshGates(Villager worker, ServerLevel level) {
        var assignment = ShepherdAssignmentManager.getAssignment(worker).orElse(null);
        if (assignment == null || !assignment.dimension().equals(level.dimension()) || !level.hasChunkAt(assignment.pos())
                || !(level.getBlockEntity(assignment.pos()) instanceof ShearingStandBlockEntity stand)) {
            GATES.remove(worker.getUUID());
            return;
        }
        var gates = new HashSet<Long>();
        for (var gate : stand.gates()) gates.add(gate.asLong());
        if (gates.isEmpty()) GATES.remove(worker.getUUID());
        else GATES.put(worker.getUUID(), gates);
    }

    /**
     * The gate is recorded in OPENED even if it was already open, so this villager closes it after
     * passing.
     */
    private static void open(ServerLevel level, Villager worker, Node node) {
        if (node == null) return;
        var pos = node.asBlockPos();
        if (!isOwnGate(worker, pos.getX(), pos.getY(), pos.getZ())) return;
        var state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FenceGateBlock)) return;
        if (!state.getValue(FenceGateBlock.OPEN)) setOpen(level, worker, pos, state, true);
        OPENED.computeIfAbsent(worker.getUUID(), ignored -> new HashSet<>()).add(pos.immutable());
    }

    /**
     * Gates in unloaded chunks are dropped without closing. A gate stays tracked while it is on
     * route, within PASSED_SQUARED, or holding a living entity. Otherwise the villager looks at
     * it, swings and closes it if it is still open, and the gate is untracked either way.
     */
    private static void closePassed(ServerLevel level, Villager worker, Node previous, Node next) {
        var opened = OPENED.get(worker.getUUID());
        if (opened == null) return;
        var iterator = opened.iterator();
        while (iterator.hasNext()) {
            var gate = iterator.next();
            if (!level.hasChunkAt(gate)) {
                iterator.remove();
                continue;
            }
            boolean onRoute = previous != null && gate.equals(previous.asBlockPos())
                    || next != null && gate.equals(next.asBlockPos());
            if (onRoute || worker.distanceToSqr(gate.getCenter()) <= PASSED_SQUARED || occupied(level, gate)) continue;
            var state = level.getBlockState(gate);
            if (state.getBlock() instanceof FenceGateBlock && state.getValue(FenceGateBlock.OPEN)) {
                worker.getLookControl().setLookAt(gate.getX() + 0.5, gate.getY() + 0.5, gate.getZ() + 0.5);
                worker.swing(InteractionHand.MAIN_HAND);
                setOpen(level, worker, gate, state, false);
            }
            iterator.remove();
        }
        if (opened.isEmpty()) OPENED.remove(worker.getUUID());
    }

    /**
     * Counts any living entity, the villager included, in the gate's block box widened by 0.1
     * horizontally.
     */
    private static boolean occupied(ServerLevel level, BlockPos gate) {
        return !level.getEntities((Entity) null, new AABB(gate).inflate(0.1, 0.0, 0.1), Entity::isAlive).isEmpty();
    }

    private static void setOpen(ServerLevel level, Villager worker, BlockPos pos, BlockState state, boolean open) {
        // 10 = update clients and apply immediately
        level.setBlock(pos, state.setValue(FenceGateBlock.OPEN, open), 10);
        // The pitch falls between 0.9 and 1.0.
        level.playSound(null, pos, open ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE,
                SoundSource.BLOCKS, 1.0F, level.getRandom().nextFloat() * 0.1F + 0.9F);
        level.gameEvent(worker, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
    }

    /**
     * Both map entries are removed before anything else, even off the server. Only loaded, open,
     * unoccupied gates are then closed.
     */
    public static void forget(Villager worker) {
        var opened = OPENED.remove(worker.getUUID());
        GATES.remove(worker.getUUID());
        if (opened == null || !(worker.level() instanceof ServerLevel level)) return;
        for (var gate : opened) {
            if (!level.hasChunkAt(gate)) continue;
            var state = level.getBlockState(gate);
            if (state.getBlock() instanceof FenceGateBlock && state.getValue(FenceGateBlock.OPEN) && !occupied(level, gate)) {
                setOpen(level, worker, gate, state, false);
            }
        }
    }
}
