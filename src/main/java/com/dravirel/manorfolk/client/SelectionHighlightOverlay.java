package com.dravirel.manorfolk.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Highlights a set of blocks with translucent filled boxes until a game-time deadline, only in the
 * level they were set in.
 *
 * <p>One slot, self-expiring; {@link #set(List, long)} with no boxes clears it.
 */
@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class SelectionHighlightOverlay {

    private SelectionHighlightOverlay() {}

    // Translucent green highlight colour.
    private static final float RED = 0.20F;
    private static final float GREEN = 1.0F;
    private static final float BLUE = 0.25F;
    private static final float ALPHA = 0.35F;
    /** Grow each box a hair so we don't z-fight the block faces. */
    private static final double GROW = 0.01;

    /**
     * There is one shared static slot, so each set() replaces the previous highlight.
     */
    private static List<BlockPos> positions = List.of();
    private static long expiresAt = 0;
    private static ClientLevel shownIn;

    /**
     * Highlight these blocks until {@code gameTime} (a level game time, in ticks).
     */
    public static void set(List<BlockPos> blocks, long gameTime) {
        // The list is stored as passed in, so later changes to it by the caller show up in the
        // highlight.
        positions = blocks;
        // This is an absolute level game time, not a duration. The highlight still shows on the
        // tick equal to it and clears on the next.
        expiresAt = gameTime;
        // This is null when no level is loaded. In that case any later render finds a mismatch and
        // clears the highlight.
        shownIn = Minecraft.getInstance().level; // ties the highlight to the current level
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The stage test comes first, so the other stages of each frame return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || positions.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Any of these conditions empties the slot, so the highlight does not come back even if
        // the player returns to the level.
        if (level == null || level != shownIn || level.getGameTime() > expiresAt) {
            positions = List.of(); // clear for good (also when the level changed under us)
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.debugFilledBox());

        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z); // world → camera space
        for (BlockPos pos : positions) {
            // Skip blocks that are no longer there.
            if (level.getBlockState(pos).isAir()) continue;
            // GROW is added on each side, so each box is 1.02 blocks across.
            LevelRenderer.addChainedFilledBoxVertices(pose, consumer,
                    pos.getX() - GROW, pos.getY() - GROW, pos.getZ() - GROW,
                    pos.getX() + 1 + GROW, pos.getY() + 1 + GROW, pos.getZ() + 1 + GROW,
                    RED, GREEN, BLUE, ALPHA);
        }
        pose.popPose();
        // Flushing here draws the boxes at this stage, after block entities, instead of at a later
        // batch flush.
        bufferSource.endBatch(RenderType.debugFilledBox());
    }
}
