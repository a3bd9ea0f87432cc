package com.dravirel.manorfolk.mixin;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerSocialManager;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Quiets the ambient chatter of hired workers on the server according to the chatter setting.
 */
@Mixin(Villager.class)
public abstract class WorkerAmbientSoundMixin {

    @Inject(method = "getAmbientSound", at = @At("HEAD"), cancellable = true)
    private void manorfolk$quietWorkers(CallbackInfoReturnable<SoundEvent> cir) {
        Villager self = (Villager) (Object) this;
        // Client-side calls and villagers mid-trade keep the vanilla sound untouched.
        if (self.level().isClientSide() || self.isTrading()) {
            return;
        }

        // Unhired villagers are never quieted, whatever the chatter setting.
        if (!WorkerEmploymentManager.isHired(self)) {
            return;
        }

        ManorfolkConfig.Chatter chatter = ManorfolkConfig.chatter();
        if (chatter == ManorfolkConfig.Chatter.SILENT) {
            // A null sound means no ambient sound plays this time.
            cir.setReturnValue(null);
            return;
        }
        // Any setting other than SILENT and NORMAL falls through to the reduced path below.
        if (chatter == ManorfolkConfig.Chatter.NORMAL) {
            return;
        }

        // Workers in a conversation keep their ordinary chatter.
        if (WorkerSocialManager.inConversation(self)) {
            return;
        }

        // Otherwise only one in ten ambient sounds is played.
        if (self.getRandom().nextInt(10) != 0) {
            // nextInt(10) yields 0 to 9, so nine of every ten calls on average are silenced.
            cir.setReturnValue(null);
        }
    }
}
