package com.dravirel.manorfolk.mixin;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps {@code swingTime} advancing for hired workers by calling {@code updateSwingTime()}
 * at the end of every tick, so their arm swings play out.
 */
@Mixin(Villager.class)
public abstract class WorkerSwingMixin extends AbstractVillager {

    /**
     * Needed only because the mixin extends AbstractVillager; mixins are never constructed.
     */
    protected WorkerSwingMixin(EntityType<? extends AbstractVillager> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Runs after the vanilla tick so the swing update is not overwritten within the same tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void manorfolk$tickWorkSwing(CallbackInfo ci) {
        // A missing attachment returns null, which counts as not hired.
        if (Boolean.TRUE.equals(this.getExistingDataOrNull(ManorfolkAttachments.WORKER_HIRED.get()))) {
            this.updateSwingTime();
        }
    }
}
