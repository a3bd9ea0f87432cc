package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravirel.manorfolk.block.WallCalendarBlock;
import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the calendar item hung on the wall, just in front of the wall and
 * facing into the room.
 */
public final class WallCalendarRenderer implements BlockEntityRenderer<WallCalendarBlockEntity> {
    private final ItemRenderer items;

    /**
     * One reused item frame per calendar, set as the stack's entity representation
     * while it is rendered, instead of creating one per render call.
     */
    private final Map<WallCalendarBlockEntity, ItemFrame> displayFrames = new WeakHashMap<>();

    /** The renderer provider context supplies the item renderer. */
    public WallCalendarRenderer(BlockEntityRendererProvider.Context context) {
        items = context.getItemRenderer();
    }

    @Override
    public void render(
        WallCalendarBlockEntity calendar,
        float partialTick,
        PoseStack pose,
        MultiBufferSource buffer,
        int light,
        int overlay
    ) {
        ItemStack stack = calendar.getCalendar();
        // The item frame below is built from the calendar's level, so nothing renders until the
        // level is set.
        if (stack.isEmpty() || calendar.getLevel() == null) {
            return;
        }
        Direction face = calendar.getBlockState().getValue(WallCalendarBlock.FACING);
        // Keys are held weakly, so the frame for a calendar goes once nothing else references it.
        // The facing is captured only when the frame is first created.
        ItemFrame display = displayFrames.computeIfAbsent(
            calendar,
            c -> new ItemFrame(c.getLevel(), c.getBlockPos(), face)
        );
        stack.setEntityRepresentation(display);

        // Just in front of the wall.
        pose.pushPose();
        // For example, FACING north (stepZ -1) puts the item at (0.5, 0.5, 0.96), on the side
        // opposite the facing.
        pose.translate(0.5 - face.getStepX() * 0.46, 0.5, 0.5 - face.getStepZ() * 0.46);
        // Turn the front of the item to face into the room.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - face.toYRot()));
        pose.scale(0.75f, 0.75f, 0.75f);
        items.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buffer, calendar.getLevel(), 0);
        pose.popPose();
    }
}
