/*
 * Adds a chance of a second lamb when two sheep breed. Feeding leaves a shepherd's UUID under
 * ManorfolkFedBy on a sheep; at birth either parent's mark is read and then removed from both. If
 * the UUID resolves in this level to a villager who is a shepherd and passes the twin-lamb skill
 * roll, a second baby is spawned at parent A.
 */
package com.dravirel.manorfolk.husbandry;

import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.ShepherdSkill;
import com.dravirel.manorfolk.villager.WorkerSkillManager;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

/** Twin Lambs: a sheep fed by a shepherd may bear a second lamb when the shepherd's skill roll succeeds. */
public final class TwinLambs {
    private TwinLambs() {
    }

    /** Spawns a twin when a parent was fed by a shepherd; the feed marks on both parents are cleared. */
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        // Skips cancelled events, pairs that are not both sheep, client levels, and births with no
        // child.
        if (event.isCanceled()
                || !(event.getParentA() instanceof Sheep parentA)
                || !(event.getParentB() instanceof Sheep parentB)
                || !(parentA.level() instanceof ServerLevel serverLevel)
                || event.getChild() == null) {
            return;
        }

        // Parent A's mark wins when both parents carry one.
        UUID shepherdId = fedBy(parentA);
        if (shepherdId == null) {
            shepherdId = fedBy(parentB);
        }
        // Marks are removed before any other check, so a feeding counts toward one birth even when
        // the roll fails or the shepherd is gone.
        parentA.getPersistentData().remove("ManorfolkFedBy");
        parentB.getPersistentData().remove("ManorfolkFedBy");
        // getEntity searches only this level, so a shepherd in another dimension or not found here
        // gives no twin.
        if (shepherdId == null
                || !(serverLevel.getEntity(shepherdId) instanceof Villager shepherd)
                || !ShepherdLevels.isShepherd(shepherd)
                || !WorkerSkillManager.roll(shepherd, ShepherdSkill.TWIN_LAMBS)) {
            return;
        }

        // The twin comes from the same breed-offspring call the parents use; a null result means
        // no twin.
        AgeableMob twin = parentA.getBreedOffspring(serverLevel, parentB);
        if (twin == null) {
            return;
        }
        twin.setBaby(true);
        // Placed at parent A's position and yaw with zero pitch.
        twin.moveTo(parentA.getX(), parentA.getY(), parentA.getZ(), parentA.getYRot(), 0.0F);
        serverLevel.addFreshEntityWithPassengers(twin);
    }

    /**
     * Returns null when the sheep carries no mark.
     */
    private static UUID fedBy(Sheep sheep) {
        CompoundTag data = sheep.getPersistentData();
        return data.hasUUID("ManorfolkFedBy") ? data.getUUID("ManorfolkFedBy") : null;
    }
}
