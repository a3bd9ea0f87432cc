/*
 * Freezes a hired worker while a player on the server has that worker's inventory menu open, and
 * turns it to face that player. canUse and canContinueToUse both rescan the level's players
 * through the static viewer lookup. start stops navigation and reapplies the status captured in
 * canUse, tick keeps navigation and the walk target cleared, and stop resets both fields. The goal
 * is off when config disables it, and it does not start for sleeping or unhired workers, while
 * riding, or while a running stationary-work goal is working in place.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;

public final class ManorfolkWorkerHoldGoal extends Goal {
    private final Villager worker;
    private ServerPlayer viewer;
    /**
     * The status snapshot is taken in canUse and set again in start.
     */
    private WorkerStatus held;

    public ManorfolkWorkerHoldGoal(final Villager worker) {
        this.worker = worker;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    /**
     * Returns the first player whose open container is a WorkerInventoryMenu for this worker's
     * UUID, or null on the client or when no player has one open. Each call is linear in the
     * player count.
     */
    public static ServerPlayer viewer(final Villager worker) {
        if (!(worker.level() instanceof final ServerLevel level)) return null;
        for (final ServerPlayer player : level.players()) {
            if (player.containerMenu instanceof final WorkerInventoryMenu menu
                    && worker.getUUID().equals(menu.getVillagerId())) return player;
        }
        return null;
    }

    @Override
    public boolean canUse() {
        if (worker.level().isClientSide() || worker.isSleeping() || !WorkerEmploymentManager.isHired(worker)) return false;
        if (!ManorfolkConfig.faceViewer()) return false;
        viewer = viewer(worker);
        // Riding and working in place block only the start, because canContinueToUse does not
        // recheck them.
        if (viewer != null && (worker.isPassenger() || busyInPlace())) return false;
        if (viewer != null) held = WorkerStatusManager.get(worker);
        return viewer != null;
    }

    private boolean busyInPlace() {
        return worker.goalSelector.getAvailableGoals().stream().anyMatch(goal ->
                goal.isRunning() && goal.getGoal() instanceof final WorkerStationaryWork work && work.workingInPlace());
    }

    @Override
    public boolean canContinueToUse() {
        viewer = viewer(worker);
        return viewer != null && !worker.isSleeping();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // This makes tick run on every game tick rather than only on the selector's periodic
        // updates.
        return true;
    }

    @Override
    public void start() {
        worker.getNavigation().stop();
        if (held != null) WorkerStatusManager.set(worker, held);
    }

    @Override
    public void tick() {
        worker.getNavigation().stop();
        // Clearing WALK_TARGET stops brain behaviours from handing navigation a new path right
        // after it is stopped.
        worker.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        if (viewer != null && !worker.isPassenger()) worker.getLookControl().setLookAt(viewer, 30.0F, 30.0F);
    }

    @Override
    public void stop() {
        viewer = null;
        held = null;
    }
}
