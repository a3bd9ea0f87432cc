/*
 * Draws two extra items on a villager model, in a render layer run for each rendered villager. A
 * hired villager's main-hand item is drawn in a fixed hand pose. Off-hand food is drawn moving
 * toward the mouth while the villager is using it. Each helper wraps its own transforms in a push
 * and pop of the pose stack, so neither changes the other or later layers.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

public final class WorkerEatingItemLayer extends RenderLayer<Villager, VillagerModel<Villager>> {
    private final ItemInHandRenderer itemRenderer;

    public WorkerEatingItemLayer(RenderLayerParent<Villager, VillagerModel<Villager>> renderer, ItemInHandRenderer itemRenderer) {
        super(renderer);
        this.itemRenderer = itemRenderer;
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            Villager villager,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        renderMainHandItem(poseStack, bufferSource, packedLight, villager);
        renderEatingItem(poseStack, bufferSource, packedLight, villager, partialTick);
    }

    private void renderMainHandItem(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, Villager villager) {
        // Unhired villagers show no main-hand item from this layer; the off-hand food step below
        // still runs for them.
        if (!WorkerEmploymentManager.isHired(villager)) {
            return;
        }

        ItemStack heldItem = villager.getMainHandItem();
        if (heldItem.isEmpty()) {
            return;
        }

        // The offset and three rotations stay inside this push and pop, so they never carry into
        // the eating item's pose.
        poseStack.pushPose();
        poseStack.translate(-0.34F, 0.84F, -0.36F);
        poseStack.mulPose(Axis.XP.rotationDegrees(190.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(22.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-18.0F));
        itemRenderer.renderItem(
                villager,
                heldItem,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false,
                poseStack,
                bufferSource,
                packedLight
        );
        poseStack.popPose();
    }

    private void renderEatingItem(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, Villager villager, float partialTick) {
        ItemStack food = villager.getOffhandItem();
        // Only off-hand items whose use animation is EAT are drawn; any other off-hand item is
        // skipped.
        if (food.isEmpty() || food.getUseAnimation() != UseAnim.EAT) {
            return;
        }

        // Flooring the duration at one tick keeps the division for the remaining fraction from
        // dividing by zero.
        float duration = Math.max(1.0F, food.getUseDuration(villager));
        // Counts as live eating only while the villager is actively using a non-empty off-hand
        // item; otherwise remaining equals duration, so the fraction is 1 and the mouth progress
        // is 0.
        boolean synchronizedUse = villager.isUsingItem()
                && villager.getUsedItemHand() == InteractionHand.OFF_HAND
                && !villager.getUseItem().isEmpty();
        // Without an active off-hand use, the food is held in its resting pose
        float remaining = synchronizedUse
                ? Math.max(0.0F, villager.getUseItemRemainingTicks() - partialTick + 1.0F)
                : duration;
        float remainingFraction = Mth.clamp(remaining / duration, 0.0F, 1.0F);
        // The power of 27 makes the item jump toward the mouth early: a fraction of 0.99 gives
        // about 0.24, and 0.9 already gives about 0.94.
        float mouthProgress = 1.0F - (float) Math.pow(remainingFraction, 27.0D);
        // The bob starts only after 20% of the use has passed, and repeats every 4 ticks with a
        // height of up to 0.08.
        float biteBob = remainingFraction < 0.80F ? Mth.abs(Mth.cos(remaining / 4.0F * (float) Math.PI)) * 0.08F : 0.0F;
        // Swings up to 5 degrees either way as ticks pass since use began.
        float chewRotation = Mth.sin((duration - remaining) * 1.30F) * 5.0F;

        poseStack.pushPose();
        // At progress 0 the offset is (0, 0.40, -0.40); at progress 1 it is (0.06, 0.06, -0.58),
        // plus any bob.
        poseStack.translate(
                0.06F * mouthProgress,
                0.40F - 0.34F * mouthProgress + biteBob,
                -0.40F - 0.18F * mouthProgress
        );
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F + mouthProgress * 10.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(mouthProgress * 24.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(chewRotation));
        itemRenderer.renderItem(villager, food, ItemDisplayContext.GROUND, false, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

}
