/*
 * Pauses an idle worker beside a nearby villager for a social interaction tracked by
 * `WorkerSocialManager`. Without a partner, `canUse` scans at most every 20 game ticks. The goal
 * then runs while a partner exists, faces it each tick, and ends the pairing on `stop`.
 */
package com.dravirel.manorfolk.villager;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;

public final class ManorfolkWorkerSocialGoal extends Goal {
    private final Villager worker;
    /**
     * Game time before which no new scan runs.
     */
    private long nextCheck;

    public ManorfolkWorkerSocialGoal(Villager worker) {
        this.worker = worker;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.worker.level().isClientSide()) return false;
        // An existing partner makes the goal usable without waiting for the scan interval.
        if (WorkerSocialManager.partner(this.worker) != null) return true;
        long now = this.worker.level().getGameTime();
        if (now < this.nextCheck) return false;
        this.nextCheck = now + 20L;
        // Requires a finished path so walking workers are not interrupted. Villagers within 3.5
        // blocks are tried nearest first, and `anyMatch` stops at the first one `begin` accepts.
        return WorkerSocialManager.available(this.worker) && this.worker.getNavigation().isDone()
                && this.worker.level().getEntitiesOfClass(Villager.class, this.worker.getBoundingBox().inflate(3.5),
                        villager -> villager != this.worker).stream()
                .sorted(Comparator.comparingDouble(this.worker::distanceToSqr))
                .anyMatch(villager -> WorkerSocialManager.begin(this.worker, villager));
    }

    @Override public boolean canContinueToUse() {
        return WorkerSocialManager.partner(this.worker) != null;
    }

    @Override public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override public void tick() {
        Villager partner = WorkerSocialManager.partner(this.worker);
        if (partner != null) this.worker.getLookControl().setLookAt(partner, 12.0F, 12.0F);
    }

    /**
     * Ending the pairing here also makes `canContinueToUse` false next time.
     */
    @Override public void stop() {
        WorkerSocialManager.end(this.worker);
    }
}
