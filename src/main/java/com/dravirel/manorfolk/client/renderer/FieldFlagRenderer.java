/*
 * Draws a field flag block entity on the client: the flag's own block model and, when boundaries
 * are shown or a custom field is being edited, translucent fills and outlines for the field,
 * irrigation water tiles, and inaccessible ground and storage. render first asks
 * FieldBoundarySettings what to show. It then runs a fill pass into the debug filled-box buffer
 * and an outline pass into the line buffer. Both passes walk the same position lists from the
 * block entity in the same order. Each per-tile helper turns a world position into an offset from
 * the flag's block position, because drawing happens in a pose anchored at the flag, while
 * getRenderBoundingBox works in world coordinates to cover everything drawn.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.client.FieldBoundarySettings;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

public class FieldFlagRenderer implements BlockEntityRenderer<FieldFlagBlockEntity> {
    /**
     * Green RGBA for ordinary field tiles. FIELD_ALPHA applies only to fills; green outlines pass
     * their own 0.85 alpha at the call site.
     */
    private static final float FIELD_RED = 0.20F;
    private static final float FIELD_GREEN = 1.00F;
    private static final float FIELD_BLUE = 0.25F;
    private static final float FIELD_ALPHA = 0.22F;
    /**
     * Blue palette for irrigation water. Its fill alpha of 0.35 is stronger than the field's 0.22,
     * and water outlines use 0.95.
     */
    private static final float WATER_RED = 0.20F;
    private static final float WATER_GREEN = 0.55F;
    private static final float WATER_BLUE = 1.00F;
    private static final float WATER_ALPHA = 0.35F;
    /**
     * Red palette for inaccessible ground and storage. Fills use ERROR_ALPHA, and red outlines are
     * drawn fully opaque at 1.0.
     */
    private static final float ERROR_RED = 1.00F;
    private static final float ERROR_GREEN = 0.12F;
    private static final float ERROR_BLUE = 0.08F;
    private static final float ERROR_ALPHA = 0.42F;

    /**
     * Taken once from the provider context and used only by renderFlag to look up and draw the
     * block's baked model.
     */
    private final BlockRenderDispatcher blockRenderer;

    public FieldFlagRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
            FieldFlagBlockEntity fieldFlag,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // With a level present, the dimension-and-position overload is asked, so the answer can
        // depend on where this flag is. Without a level, the global setting is used.
        // boundariesVisible below follows the same pattern.
        boolean flagsVisible = fieldFlag.getLevel() == null
                ? FieldBoundarySettings.areFlagsVisible()
                : FieldBoundarySettings.areFlagsVisible(
                        fieldFlag.getLevel().dimension().location(),
                        fieldFlag.getBlockPos()
                );
        boolean boundariesVisible = fieldFlag.getLevel() == null
                ? FieldBoundarySettings.isVisible()
                : FieldBoundarySettings.isVisible(
                        fieldFlag.getLevel().dimension().location(),
                        fieldFlag.getBlockPos()
                );
        // The flag and field stay visible while a custom field is being edited.
        if (flagsVisible || fieldFlag.isCustomFieldEditing()) {
            renderFlag(fieldFlag, poseStack, bufferSource, packedLight, packedOverlay);
        }

        // Outside edit mode, hidden boundaries end rendering here after the flag. Editing forces
        // both the flag and the overlay on, whatever the settings say.
        if (!boundariesVisible && !fieldFlag.isCustomFieldEditing()) {
            return;
        }

        // Editing or a saved custom field switches from the square default to per-tile drawing.
        // While editing, the draft tiles are shown instead of the saved ones.
        boolean customShape = fieldFlag.isCustomFieldEditing() || fieldFlag.hasCustomField();
        List<BlockPos> groundPositions = fieldFlag.isCustomFieldEditing()
                ? fieldFlag.getDraftFieldGroundPositions()
                : fieldFlag.getCustomFieldGroundPositions();
        // Ground tiles that hold water are drawn as water only.
        List<BlockPos> waterPositions = fieldFlag.getRenderedIrrigationWaterPositions();
        // The set gives quick membership tests in both passes, while the list is still what drives
        // water drawing. Set.copyOf rejects null elements, so the water list must not contain
        // null.
        Set<BlockPos> waterPositionSet = Set.copyOf(waterPositions);

        // Every fill goes into this one buffer before the line buffer is requested, which keeps
        // each render type's vertices grouped. The line pass below repeats the same category
        // order: field, water, inaccessible ground, inaccessible storage.
        VertexConsumer boxBuffer = bufferSource.getBuffer(RenderType.debugFilledBox());
        if (customShape) {
            for (BlockPos groundPosition : groundPositions) {
                if (!waterPositionSet.contains(groundPosition)) {
                    renderCustomGroundFill(fieldFlag, groundPosition, poseStack, boxBuffer);
                }
            }
        } else {
            // The default square reaches radius blocks each way around the flag column. For
            // example, radius 2 gives x and z from -2 to 3, a 5 by 5 area, as a thin slab from
            // 0.02 to 0.08 above the flag block's base.
            int radius = fieldFlag.getFieldRadius();
            renderFilledBox(
                    poseStack,
                    boxBuffer,
                    new AABB(-radius, 0.02D, -radius, radius + 1.0D, 0.08D, radius + 1.0D),
                    FIELD_RED,
                    FIELD_GREEN,
                    FIELD_BLUE,
                    FIELD_ALPHA
            );
        }
        // Water gets its own blue fill.
        for (BlockPos waterPosition : waterPositions) {
            // Water fills are drawn for every water position whether or not the field has a custom
            // shape, after the green fills.
            renderWaterFill(fieldFlag, waterPosition, poseStack, boxBuffer);
        }
        // Inaccessible ground and storage are marked in red.
        for (BlockPos inaccessiblePosition : fieldFlag.getInaccessibleGroundPositions()) {
            // Red ground slabs are drawn after green and blue fills. They span 0.025 to 0.095, so
            // a red slab reaches slightly above and below a green slab on the same tile.
            renderDiagnosticGroundFill(fieldFlag, inaccessiblePosition, poseStack, boxBuffer);
        }
        for (BlockPos inaccessiblePosition : fieldFlag.getInaccessibleStoragePositions()) {
            renderDiagnosticStorageFill(fieldFlag, inaccessiblePosition, poseStack, boxBuffer);
        }

        VertexConsumer lineBuffer = bufferSource.getBuffer(RenderType.lines());
        if (customShape) {
            for (BlockPos groundPosition : groundPositions) {
                if (!waterPositionSet.contains(groundPosition)) {
                    renderCustomGroundLine(fieldFlag, groundPosition, poseStack, lineBuffer);
                }
            }
        } else {
            int radius = fieldFlag.getFieldRadius();
            // This outlines the same square as the fill, as a flat rectangle at height 0.10, just
            // above the fill's top at 0.08.
            LevelRenderer.renderLineBox(
                    poseStack,
                    lineBuffer,
                    -radius, 0.10D, -radius,
                    radius + 1.0D, 0.10D, radius + 1.0D,
                    FIELD_RED, FIELD_GREEN, FIELD_BLUE, 0.85F
            );
        }
        for (BlockPos waterPosition : waterPositions) {
            renderWaterLine(fieldFlag, waterPosition, poseStack, lineBuffer);
        }
        for (BlockPos inaccessiblePosition : fieldFlag.getInaccessibleGroundPositions()) {
            renderDiagnosticGroundLine(fieldFlag, inaccessiblePosition, poseStack, lineBuffer);
        }
        for (BlockPos inaccessiblePosition : fieldFlag.getInaccessibleStoragePositions()) {
            renderDiagnosticStorageLine(fieldFlag, inaccessiblePosition, poseStack, lineBuffer);
        }
    }

    /**
     * Offsets are taken from the flag position, plus one block in y so the slab lies on top of the
     * ground block. For example, ground at (12,63,10) with the flag at (10,64,10) gives offset
     * (2,0,0), a fill from 0.02 to 0.08 in flag space.
     */
    private void renderCustomGroundFill(
            FieldFlagBlockEntity fieldFlag,
            BlockPos groundPosition,
            PoseStack poseStack,
            VertexConsumer boxBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = groundPosition.getX() - flagPosition.getX();
        double y = groundPosition.getY() - flagPosition.getY() + 1.0D;
        double z = groundPosition.getZ() - flagPosition.getZ();
        renderFilledBox(
                poseStack,
                boxBuffer,
                new AABB(x, y + 0.02D, z, x + 1.0D, y + 0.08D, z + 1.0D),
                FIELD_RED,
                FIELD_GREEN,
                FIELD_BLUE,
                FIELD_ALPHA
        );
    }

    /**
     * Uses the same cell as renderCustomGroundFill, lifted to 0.10 so the outline sits above the
     * fill's top at 0.08.
     */
    private void renderCustomGroundLine(
            FieldFlagBlockEntity fieldFlag,
            BlockPos groundPosition,
            PoseStack poseStack,
            VertexConsumer lineBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = groundPosition.getX() - flagPosition.getX();
        double y = groundPosition.getY() - flagPosition.getY() + 1.0D;
        double z = groundPosition.getZ() - flagPosition.getZ();
        LevelRenderer.renderLineBox(
                poseStack,
                lineBuffer,
                x, y + 0.10D, z,
                x + 1.0D, y + 0.10D, z + 1.0D,
                FIELD_RED,
                FIELD_GREEN,
                FIELD_BLUE,
                0.85F
        );
    }

    /**
     * Here the one-block lift is folded into the box bounds (1.02 to 1.08) rather than into y. The
     * result is the same height as a ground fill on the same block.
     */
    private void renderWaterFill(
            FieldFlagBlockEntity fieldFlag,
            BlockPos waterPosition,
            PoseStack poseStack,
            VertexConsumer boxBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = waterPosition.getX() - flagPosition.getX();
        double y = waterPosition.getY() - flagPosition.getY();
        double z = waterPosition.getZ() - flagPosition.getZ();
        renderFilledBox(
                poseStack,
                boxBuffer,
                new AABB(x, y + 1.02D, z, x + 1.0D, y + 1.08D, z + 1.0D),
                WATER_RED,
                WATER_GREEN,
                WATER_BLUE,
                WATER_ALPHA
        );
    }

    /**
     * The outline sits at 1.10 above the water position, matching the green outline height, with
     * alpha 0.95.
     */
    private void renderWaterLine(
            FieldFlagBlockEntity fieldFlag,
            BlockPos waterPosition,
            PoseStack poseStack,
            VertexConsumer lineBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = waterPosition.getX() - flagPosition.getX();
        double y = waterPosition.getY() - flagPosition.getY();
        double z = waterPosition.getZ() - flagPosition.getZ();
        LevelRenderer.renderLineBox(
                poseStack,
                lineBuffer,
                x, y + 1.10D, z,
                x + 1.0D, y + 1.10D, z + 1.0D,
                WATER_RED,
                WATER_GREEN,
                WATER_BLUE,
                0.95F
        );
    }

    /**
     * The red slab spans 0.025 to 0.095 against the green fill's 0.02 to 0.08, so it encloses a
     * green slab drawn on the same tile.
     */
    private void renderDiagnosticGroundFill(
            FieldFlagBlockEntity fieldFlag,
            BlockPos groundPosition,
            PoseStack poseStack,
            VertexConsumer boxBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = groundPosition.getX() - flagPosition.getX();
        double y = groundPosition.getY() - flagPosition.getY() + 1.0D;
        double z = groundPosition.getZ() - flagPosition.getZ();
        renderFilledBox(
                poseStack,
                boxBuffer,
                new AABB(x, y + 0.025D, z, x + 1.0D, y + 0.095D, z + 1.0D),
                ERROR_RED,
                ERROR_GREEN,
                ERROR_BLUE,
                ERROR_ALPHA
        );
    }

    /**
     * At 0.11 this outline lies just above a green outline at 0.10 on the same tile, and it is
     * fully opaque.
     */
    private void renderDiagnosticGroundLine(
            FieldFlagBlockEntity fieldFlag,
            BlockPos groundPosition,
            PoseStack poseStack,
            VertexConsumer lineBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = groundPosition.getX() - flagPosition.getX();
        double y = groundPosition.getY() - flagPosition.getY() + 1.0D;
        double z = groundPosition.getZ() - flagPosition.getZ();
        LevelRenderer.renderLineBox(
                poseStack,
                lineBuffer,
                x, y + 0.11D, z,
                x + 1.0D, y + 0.11D, z + 1.0D,
                ERROR_RED,
                ERROR_GREEN,
                ERROR_BLUE,
                1.0F
        );
    }

    /**
     * This box is not lifted by a block: it fills the storage block itself. It is inset 0.01 on
     * every side, so it sits inside the full-cube outline from renderDiagnosticStorageLine.
     */
    private void renderDiagnosticStorageFill(
            FieldFlagBlockEntity fieldFlag,
            BlockPos storagePosition,
            PoseStack poseStack,
            VertexConsumer boxBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = storagePosition.getX() - flagPosition.getX();
        double y = storagePosition.getY() - flagPosition.getY();
        double z = storagePosition.getZ() - flagPosition.getZ();
        renderFilledBox(
                poseStack,
                boxBuffer,
                new AABB(x + 0.01D, y + 0.01D, z + 0.01D, x + 0.99D, y + 0.99D, z + 0.99D),
                ERROR_RED,
                ERROR_GREEN,
                ERROR_BLUE,
                ERROR_ALPHA
        );
    }

    /**
     * Outlines the full unit cube of the storage block, enclosing the inset fill.
     */
    private void renderDiagnosticStorageLine(
            FieldFlagBlockEntity fieldFlag,
            BlockPos storagePosition,
            PoseStack poseStack,
            VertexConsumer lineBuffer
    ) {
        BlockPos flagPosition = fieldFlag.getBlockPos();
        double x = storagePosition.getX() - flagPosition.getX();
        double y = storagePosition.getY() - flagPosition.getY();
        double z = storagePosition.getZ() - flagPosition.getZ();
        LevelRenderer.renderLineBox(
                poseStack,
                lineBuffer,
                x, y, z,
                x + 1.0D, y + 1.0D, z + 1.0D,
                ERROR_RED,
                ERROR_GREEN,
                ERROR_BLUE,
                1.0F
        );
    }

    /**
     * Draws the flag block's own baked model with the light and overlay passed to render. It makes
     * one draw for each render type the model reports for this state and model data.
     */
    private void renderFlag(
            FieldFlagBlockEntity fieldFlag,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        BlockState blockState = fieldFlag.getBlockState();
        BakedModel model = this.blockRenderer.getBlockModel(blockState);
        ModelData modelData = fieldFlag.getModelData();

        // The fixed seed 42 makes the render-type query see the same random sequence every frame.
        var renderTypes = model.getRenderTypes(
                blockState,
                RandomSource.create(42L),
                modelData
        );
        for (RenderType renderType : renderTypes) {
            // Each block render type is converted to its entity counterpart through
            // RenderTypeHelper, because this drawing happens in the block entity pass rather than
            // in chunk rendering.
            VertexConsumer buffer = bufferSource.getBuffer(
                    RenderTypeHelper.getEntityRenderType(renderType, false)
            );
            // A tint of 1.0 on every channel leaves the model's own colours unchanged.
            this.blockRenderer.getModelRenderer().renderModel(
                    poseStack.last(),
                    buffer,
                    blockState,
                    model,
                    1.0F,
                    1.0F,
                    1.0F,
                    packedLight,
                    packedOverlay,
                    modelData,
                    renderType
            );
        }
    }

    /**
     * Unpacks the AABB into the chained filled-box vertex call that every fill helper shares.
     * Coordinates are in the current pose, which here is relative to the flag block, not world
     * space.
     */
    private static void renderFilledBox(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            AABB box,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        LevelRenderer.addChainedFilledBoxVertices(
                poseStack,
                vertexConsumer,
                box.minX, box.minY, box.minZ,
                box.maxX, box.maxY, box.maxZ,
                red, green, blue, alpha
        );
    }

    /**
     * Drawing continues even when the flag block itself is off screen, since the field overlay can
     * reach well beyond it.
     */
    @Override
    public boolean shouldRenderOffScreen(FieldFlagBlockEntity blockEntity) {
        return true;
    }

    /**
     * Bounds here are in world coordinates. They start from the flag column, one block below to
     * two above, widened to the default square when no custom shape applies. They then grow over
     * the draft or saved tiles, the inaccessible ground and the inaccessible storage. For example,
     * a flag at (10,64,10) with radius 2 and no tiles gives (8,63,8) to (13,66,13).
     */
    @Override
    public AABB getRenderBoundingBox(FieldFlagBlockEntity fieldFlag) {
        Iterable<BlockPos> renderedGroundPositions = fieldFlag.isCustomFieldEditing()
                ? fieldFlag.getDraftFieldGroundPositions()
                : fieldFlag.getCustomFieldGroundPositions();
        BlockPos flagPosition = fieldFlag.getBlockPos();
        int minX;
        int minY = flagPosition.getY() - 1;
        int minZ;
        int maxX;
        int maxY = flagPosition.getY() + 2;
        int maxZ;

        // A custom shape starts from the flag block alone; its full extent comes from the tile
        // loop below.
        if (fieldFlag.isCustomFieldEditing() || fieldFlag.hasCustomField()) {
            minX = flagPosition.getX();
            minZ = flagPosition.getZ();
            maxX = flagPosition.getX() + 1;
            maxZ = flagPosition.getZ() + 1;
        } else {
            int radius = fieldFlag.getFieldRadius();
            minX = flagPosition.getX() - radius;
            minZ = flagPosition.getZ() - radius;
            maxX = flagPosition.getX() + radius + 1;
            maxZ = flagPosition.getZ() + radius + 1;
        }

        for (BlockPos groundPosition : renderedGroundPositions) {
            minX = Math.min(minX, groundPosition.getX());
            minY = Math.min(minY, groundPosition.getY());
            minZ = Math.min(minZ, groundPosition.getZ());
            maxX = Math.max(maxX, groundPosition.getX() + 1);
            // Ground tiles reach two blocks up because their overlays sit on top of the ground
            // block, up to 1.11 above its base.
            maxY = Math.max(maxY, groundPosition.getY() + 2);
            maxZ = Math.max(maxZ, groundPosition.getZ() + 1);
        }

        for (BlockPos groundPosition : fieldFlag.getInaccessibleGroundPositions()) {
            minX = Math.min(minX, groundPosition.getX());
            minY = Math.min(minY, groundPosition.getY());
            minZ = Math.min(minZ, groundPosition.getZ());
            maxX = Math.max(maxX, groundPosition.getX() + 1);
            maxY = Math.max(maxY, groundPosition.getY() + 2);
            maxZ = Math.max(maxZ, groundPosition.getZ() + 1);
        }

        for (BlockPos storagePosition : fieldFlag.getInaccessibleStoragePositions()) {
            minX = Math.min(minX, storagePosition.getX());
            minY = Math.min(minY, storagePosition.getY());
            minZ = Math.min(minZ, storagePosition.getZ());
            maxX = Math.max(maxX, storagePosition.getX() + 1);
            // Storage boxes stay within their own block, so one block of height is enough.
            maxY = Math.max(maxY, storagePosition.getY() + 1);
            maxZ = Math.max(maxZ, storagePosition.getZ() + 1);
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Returns true for every camera position, so no distance cut-off is applied in this check.
     */
    @Override
    public boolean shouldRender(FieldFlagBlockEntity blockEntity, Vec3 cameraPosition) {
        return true;
    }

    public int getViewDistance() {
        return 96;
    }
}
