package com.dravirel.manorfolk.villager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;

/**
 * Checks for villager social pairing that involves a hired worker.
 */
public final class WorkerSocialBehavior {
    private WorkerSocialBehavior() {
    }

    /** True when both are villagers and at least one of them is a hired worker. */
    public static boolean involvesWorker(Entity a, Entity b) {
        // Both must be villagers; a pair of unhired villagers does not count.
        return a instanceof Villager va && b instanceof Villager vb
            && (WorkerEmploymentManager.isHired(va) || WorkerEmploymentManager.isHired(vb));
    }

    /**
     * True when the entity's walk target is another entity and that pair involves a hired worker.
     */
    public static boolean isFollowingWorkerPair(LivingEntity entity) {
        Brain<?> brain = entity.getBrain();
        // No walk target, or a target that is a position rather than an entity, gives false.
        return brain.getMemory(MemoryModuleType.WALK_TARGET).map(walk -> {
            PositionTracker target = walk.getTarget();
            return target instanceof EntityTracker tracker && involvesWorker(entity, tracker.getEntity());
        }).orElse(false);
    }
}
