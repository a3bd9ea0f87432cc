/*
 * Cancels the profession layer's render call at its head whenever the entity is a villager that
 * either workwear check accepts, so none of that layer's drawing runs for it. Other entities fall
 * through to the vanilla layer unchanged. The check runs again on each render call, so a villager
 * that stops matching gets the vanilla layer back on its next render.
 */
package com.dravirel.manorfolk.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravirel.manorfolk.client.renderer.LumberjackWorkwear;
import com.dravirel.manorfolk.client.renderer.ShepherdWorkwear;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the vanilla profession layer for villagers wearing lumberjack or shepherd
 * workwear, so the workwear renderers own their look entirely.
 */
@Mixin(VillagerProfessionLayer.class)
public abstract class LumberjackProfessionLayerMixin {

    /**
     * Injected at HEAD with cancellable set, so cancelling skips the whole vanilla method body;
     * the handler's parameters mirror the target render method's.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void manorfolk$workwear(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                    LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTick,
                                    float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The pattern match rules out non-villagers first, and the two workwear checks are joined
        // by OR, so one match is enough.
        if (entity instanceof Villager villager && (LumberjackWorkwear.applies(villager) || ShepherdWorkwear.applies(villager))) {
            ci.cancel();
        }
    }
}
