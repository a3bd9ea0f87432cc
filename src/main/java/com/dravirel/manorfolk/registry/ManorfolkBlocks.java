package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.block.ChoppingBlock;
import com.dravirel.manorfolk.block.EstateLedgerBlock;
import com.dravirel.manorfolk.block.EstatePantryBlock;
import com.dravirel.manorfolk.block.FieldFlagBlock;
import com.dravirel.manorfolk.block.SawhorseBlock;
import com.dravirel.manorfolk.block.ShearingStandBlock;
import com.dravirel.manorfolk.block.WallCalendarBlock;
import com.dravirel.manorfolk.block.WoodenBenchBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block holders resolve once BLOCKS is registered on the mod event bus. Blocks register before
 * items and block entity types, which look them up here.
 */
public final class ManorfolkBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("manorfolk");

    /**
     * The colour lives in the block state; the flag's model is drawn by its block entity renderer.
     */
    public static final DeferredBlock<FieldFlagBlock> FIELD_FLAG = BLOCKS.register("field_flag",
            () -> new FieldFlagBlock(wood(1.0F)));
    public static final DeferredBlock<EstateLedgerBlock> ESTATE_LEDGER = BLOCKS.register("estate_ledger",
            () -> new EstateLedgerBlock(wood(2.5F)));
    public static final DeferredBlock<EstatePantryBlock> ESTATE_PANTRY = BLOCKS.register("estate_pantry",
            () -> new EstatePantryBlock(wood(2.5F)));
    /**
     * Only placed by hanging a calendar item on a wall, so it has no item of its own.
     */
    public static final DeferredBlock<WallCalendarBlock> WALL_CALENDAR = BLOCKS.register("wall_calendar",
            () -> new WallCalendarBlock(wood(0.5F)));
    public static final DeferredBlock<ChoppingBlock> CHOPPING_BLOCK = BLOCKS.register("chopping_block",
            () -> new ChoppingBlock(wood(2.0F)));
    public static final DeferredBlock<ShearingStandBlock> SHEARING_STAND = BLOCKS.register("shearing_stand",
            () -> new ShearingStandBlock(wood(2.0F)));
    public static final DeferredBlock<WoodenBenchBlock> WOODEN_BENCH = BLOCKS.register("wooden_bench",
            () -> new WoodenBenchBlock(wood(2.0F)));
    public static final DeferredBlock<SawhorseBlock> SAWHORSE = BLOCKS.register("sawhorse",
            () -> new SawhorseBlock(wood(2.0F)));

    private ManorfolkBlocks() {
    }

    /**
     * Every Manorfolk block is wooden furniture: axe-breakable, wood sounds, and not a full cube for
     * light and face culling.
     */
    private static BlockBehaviour.Properties wood(float strength) {
        return BlockBehaviour.Properties.of().strength(strength).sound(SoundType.WOOD).noOcclusion();
    }
}
