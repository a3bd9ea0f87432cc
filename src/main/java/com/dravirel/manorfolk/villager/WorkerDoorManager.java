/*
 * Lets villagers that have persistent field assignments, or are pending release, open and then
 * close wooden doors along their current path. tick runs on the server: it sets up navigation and
 * opens doors at the path's previous and next nodes, recording each one per villager in
 * OPENED_DOORS. closeFinishedDoors then shuts recorded doors once the worker has moved on and no
 * other villager is nearby. When a villager stops being managed, its recorded doors are closed and
 * its record is dropped.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.field.AssignedWorkerManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;

public final class WorkerDoorManager {
    /**
     * Squared distance, so doors within 2 blocks of the worker are left open.
     */
    private static final double PASSING_DISTANCE_SQUARED = 4.0;
    /**
     * Per-villager door positions, kept only in memory; an entry is removed once its set empties.
     */
    private static final Map<UUID, Set<GlobalPos>> OPENED_DOORS = new HashMap<>();

    private WorkerDoorManager() {
    }

    public static void tick(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level)) return;
        boolean managedWorker = AssignedWorkerManager.hasPersistentAssignments(worker) || WorkerReleaseManager.isPending(worker);
        configureNavigation(worker, managedWorker);
        if (!managedWorker) {
            // Passing null nodes means no door counts as on the path, so only distance and nearby
            // villagers keep a door open before the record is discarded.
            closeFinishedDoors(level, worker, null, null);
            OPENED_DOORS.remove(worker.getUUID());
            return;
        }

        Path path = worker.getNavigation().getPath();
        Node previousNode = null;
        Node nextNode = null;
        // Doors are only touched while a path is in progress; otherwise the call below just closes
        // doors that are already behind the worker.
        if (path != null && !path.notStarted() && !path.isDone()) {
            previousNode = path.getPreviousNode();
            nextNode = path.getNextNode();
            openDoorAt(level, worker, previousNode);
            openDoorAt(level, worker, nextNode);
        }
        closeFinishedDoors(level, worker, previousNode, nextNode);
    }

    private static void configureNavigation(Villager worker, boolean managedWorker) {
        if (managedWorker && worker.getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
            navigation.setCanPassDoors(true);
        }
        // Managed workers never path through trapdoors; others use the default cost.
        worker.setPathfindingMalus(PathType.TRAPDOOR, managedWorker ? -1.0F : 0.0F);
    }

    private static void openDoorAt(ServerLevel level, Villager worker, Node node) {
        if (node == null) return;

        BlockPos position = node.asBlockPos();
        BlockState state = level.getBlockState(position);
        if (!isWorkerDoor(state)) return;

        DoorBlock door = (DoorBlock) state.getBlock();
        if (!door.isOpen(state)) {
            door.setOpen(worker, level, state, position, true);
        }
        // Recorded even when the door was already open, so a door found open on the path is closed
        // later as well.
        OPENED_DOORS.computeIfAbsent(worker.getUUID(), ignored -> new HashSet<>())
            .add(GlobalPos.of(level.dimension(), position.immutable()));
    }

    private static void closeFinishedDoors(
        ServerLevel level,
        Villager worker,
        Node previousNode,
        Node nextNode
    ) {
        Set<GlobalPos> openedDoors = OPENED_DOORS.get(worker.getUUID());
        if (openedDoors == null || openedDoors.isEmpty()) return;

        Iterator<GlobalPos> iterator = openedDoors.iterator();
        while (iterator.hasNext()) {
            GlobalPos globalPosition = iterator.next();
            // A door from another dimension cannot be reached through this level, so it is dropped
            // from the record without being closed.
            if (!globalPosition.dimension().equals(level.dimension())) {
                iterator.remove();
                continue;
            }

            BlockPos doorPosition = globalPosition.pos();
            // Any of these keeps the door open and still recorded, so it is checked again on the
            // next tick.
            if (isCurrentPathNode(doorPosition, previousNode, nextNode)
                || worker.distanceToSqr(doorPosition.getCenter()) <= PASSING_DISTANCE_SQUARED
                || isAnotherVillagerPassing(level, worker, doorPosition)) {
                continue;
            }

            BlockState state = level.getBlockState(doorPosition);
            if (isWorkerDoor(state)) {
                DoorBlock door = (DoorBlock) state.getBlock();
                if (door.isOpen(state)) {
                    door.setOpen(worker, level, state, doorPosition, false);
                }
            }
            // Removed even when the block is no longer a door or is already shut, so stale
            // positions do not pile up.
            iterator.remove();
        }

        if (openedDoors.isEmpty()) {
            OPENED_DOORS.remove(worker.getUUID());
        }
    }

    private static boolean isCurrentPathNode(
        BlockPos doorPosition,
        Node previousNode,
        Node nextNode
    ) {
        return (previousNode != null && doorPosition.equals(previousNode.asBlockPos()))
            || (nextNode != null && doorPosition.equals(nextNode.asBlockPos()));
    }

    private static boolean isAnotherVillagerPassing(ServerLevel level, Villager worker, BlockPos doorPosition) {
        // Inflating the door's one-block box by 2 on every side checks a 5 by 5 by 5 area around
        // it.
        AABB area = new AABB(doorPosition).inflate(2.0);
        return !level.getEntitiesOfClass(Villager.class, area,
            other -> other != worker && other.isAlive()).isEmpty();
    }

    /**
     * Limits handling to doors in the mob-interactable tag whose type can be opened by hand, so
     * doors that need redstone are never toggled.
     */
    private static boolean isWorkerDoor(BlockState state) {
        return state.is(BlockTags.MOB_INTERACTABLE_DOORS)
            && state.getBlock() instanceof DoorBlock door
            && door.type().canOpenByHand();
    }
}
