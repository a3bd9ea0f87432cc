/*
 * Registers one block entity type for each Manorfolk block that keeps its own state, and ties each
 * type to its single owning block under the manorfolk namespace. The holders stay empty until the
 * BLOCK_ENTITIES register runs during the registry events. Each block lookup sits inside a
 * supplier, so it runs at that point, after blocks are registered, and not when this class loads.
 */
package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.block.entity.EstatePantryBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkBlockEntities {
    /**
     * Nothing here is registered until this register is given the mod event bus; before then,
     * get() on the holders below throws.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "manorfolk");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FieldFlagBlockEntity>> FIELD_FLAG =
            BLOCK_ENTITIES.register("field_flag",
                    () -> BlockEntityType.Builder.of(FieldFlagBlockEntity::new, ManorfolkBlocks.FIELD_FLAG.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EstateLedgerBlockEntity>> ESTATE_LEDGER =
            BLOCK_ENTITIES.register("estate_ledger",
                    () -> BlockEntityType.Builder.of(EstateLedgerBlockEntity::new, ManorfolkBlocks.ESTATE_LEDGER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EstatePantryBlockEntity>> ESTATE_PANTRY =
            BLOCK_ENTITIES.register("estate_pantry",
                    () -> BlockEntityType.Builder.of(EstatePantryBlockEntity::new, ManorfolkBlocks.ESTATE_PANTRY.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WallCalendarBlockEntity>> WALL_CALENDAR =
            BLOCK_ENTITIES.register("wall_calendar",
                    () -> BlockEntityType.Builder.of(WallCalendarBlockEntity::new, ManorfolkBlocks.WALL_CALENDAR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChoppingBlockEntity>> CHOPPING_BLOCK =
            BLOCK_ENTITIES.register("chopping_block",
                    () -> BlockEntityType.Builder.of(ChoppingBlockEntity::new, ManorfolkBlocks.CHOPPING_BLOCK.get()).build(null));

    /**
     * These names are the ids stored with placed block entities, so renaming one stops existing
     * saved blocks from loading their data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShearingStandBlockEntity>> SHEARING_STAND =
            BLOCK_ENTITIES.register("shearing_stand",
                    () -> BlockEntityType.Builder.of(ShearingStandBlockEntity::new, ManorfolkBlocks.SHEARING_STAND.get()).build(null));

    private ManorfolkBlockEntities() {
    }
}
