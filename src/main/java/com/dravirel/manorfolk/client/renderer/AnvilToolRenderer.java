/*
 * Draws, after entities each frame, the items villagers are working on: a log on the block being
 * sawn and a tool lying on an anvil being used for repair. For each visible villager both checks
 * run independently, so one villager can show both. Each check reads three attachments (start
 * time, item, packed block position) and asks WorkerSawing or WorkerAnvilWork whether the item
 * should be on the block at the current age. Positions are made relative to the camera, and all
 * items go into the shared buffer source, which is flushed once at the end only if something was
 * drawn.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravirel.manorfolk.block.SawhorseBlock;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.villager.WorkerAnvilWork;
import com.dravirel.manorfolk.villager.WorkerSawing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class AnvilToolRenderer {

    private AnvilToolRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so everything else is skipped outside
        // AFTER_ENTITIES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack poses = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        // Tracks whether anything entered the buffers, so endBatch runs only when needed.
        boolean drew = false;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof Villager worker) || worker.isInvisible()) {
                continue;
            }
            // Sawing is checked first, and its result is OR-ed in so the repair check still runs
            // for the same villager.
            drew |= renderSawLog(worker, event, minecraft, poses, buffers, camera);

            Long started = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_STARTED.get());
            ItemStack held = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_TOOL.get());
            Long anvilPacked = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_ANVIL.get());
            // A negative start time, an absent attachment or an empty tool means no repair is in
            // progress.
            if (started == null || started < 0L || held == null || held.isEmpty() || anvilPacked == null) {
                continue;
            }
            // The age includes this frame's partial tick, so the timing follows frames rather than
            // whole ticks.
            float age = WorkerAnvilWork.age(worker, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            if (!WorkerAnvilWork.toolOnAnvil(age)) {
                continue;
            }
            BlockPos anvilPos = BlockPos.of(anvilPacked);
            BlockState state = minecraft.level.getBlockState(anvilPos);
            // The anvil may have been broken or replaced; the check is also needed before reading
            // FACING, an anvil property.
            if (!(state.getBlock() instanceof AnvilBlock)) {
                continue;
            }
            // The tool is turned by the anvil's facing, then tipped 90 degrees about X and 45
            // about Z; the rotations apply in this order after the translate.
            float yaw = state.getValue(AnvilBlock.FACING).toYRot();
            poses.pushPose();
            Vec3 tool = WorkerAnvilWork.toolSpot(worker.position(), anvilPos);
            poses.translate(tool.x - camera.x, tool.y - camera.y, tool.z - camera.z);
            poses.mulPose(Axis.YP.rotationDegrees(-yaw));
            poses.mulPose(Axis.XP.rotationDegrees(90.0F));
            poses.mulPose(Axis.ZP.rotationDegrees(45.0F));
            poses.scale(0.85F, 0.85F, 0.85F);
            // Light is sampled from the block above the anvil, where the tool is drawn.
            int light = LevelRenderer.getLightColor(minecraft.level, anvilPos.above());
            minecraft.getItemRenderer().renderStatic(held, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                    poses, buffers, minecraft.level, 0);
            poses.popPose();
            drew = true;
        }
        if (drew) {
            // Submits the batched item geometry drawn during this stage.
            buffers.endBatch();
        }
    }

    /**
     * Returns true only when a log was drawn.
     */
    private static boolean renderSawLog(Villager worker, RenderLevelStageEvent event, Minecraft minecraft,
            PoseStack poses, MultiBufferSource.BufferSource buffers, Vec3 camera) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_STARTED.get());
        ItemStack log = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_LOG.get());
        Long block = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_BLOCK.get());
        if (started == null || started < 0L || log == null || log.isEmpty() || block == null) {
            return false;
        }
        float age = WorkerSawing.age(worker, event.getPartialTick().getGameTimeDeltaPartialTick(false));
        if (!WorkerSawing.logOnBlock(age)) {
            return false;
        }
        BlockPos sawPos = BlockPos.of(block);
        // The horizontal vector from the block's bottom centre to the villager, with Y zeroed, so
        // the log turns to face the worker; a villager due +x gives atan2(1, 0) = 90 degrees.
        Vec3 face = worker.position().subtract(Vec3.atBottomCenterOf(sawPos)).multiply(1.0, 0.0, 1.0);
        double yaw = Math.atan2(face.x, face.z);
        poses.pushPose();
        // A sawhorse uses 0.84375 (13.5/16) and any other block 0.53125 (8.5/16), and the log is
        // raised 0.16 above that.
        double top = minecraft.level.getBlockState(sawPos).getBlock() instanceof SawhorseBlock ? 0.84375 : 0.53125;
        poses.translate(sawPos.getX() + 0.5 - camera.x, sawPos.getY() + top + 0.16 - camera.y,
                sawPos.getZ() + 0.5 - camera.z);
        poses.mulPose(Axis.YP.rotation((float) yaw));
        // After the yaw, a 90 degree roll about Z turns the log item on its side, and it is shrunk
        // to 0.62.
        poses.mulPose(Axis.ZP.rotationDegrees(90.0F));
        poses.scale(0.62F, 0.62F, 0.62F);
        int light = LevelRenderer.getLightColor(minecraft.level, sawPos.above());
        minecraft.getItemRenderer().renderStatic(log, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                poses, buffers, minecraft.level, 0);
        poses.popPose();
        return true;
    }
}
