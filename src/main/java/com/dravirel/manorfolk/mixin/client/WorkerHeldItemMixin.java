/*
 * Stops the crossed-arms item layer from drawing for any villager that the worker arms check
 * accepts, by cancelling the layer's render call at its head. Non-villagers and villagers that
 * fail the check go through the vanilla layer as before, and the check is repeated on each render
 * call.
 */
package com.dravirel.manorfolk.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravirel.manorfolk.client.renderer.WorkerArmsLayer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the crossed-arms item layer for villagers that {@link WorkerArmsLayer} applies to,
 * leaving their held item to that layer. Everyone else is untouched.
 */
@Mixin(CrossedArmsItemLayer.class)
public abstract class WorkerHeldItemMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void manorfolk$renderInWorkerHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                              LivingEntity entity, float limbSwing, float limbSwingAmount,
                                              float partialTick, float ageInTicks, float netHeadYaw,
                                              float headPitch, CallbackInfo ci) {
        // Cancelling before any vanilla code runs means the crossed-arms pose never draws the item
        // for these villagers.
        if (entity instanceof Villager villager && WorkerArmsLayer.applies(villager)) {
            ci.cancel();
        }
    }
}
