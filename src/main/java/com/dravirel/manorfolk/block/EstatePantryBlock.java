/*
 * Makes the pantry a facing container block. Placement creates an EstatePantryBlockEntity. A
 * bare-hand click on the server opens it as its own chest menu, and breaking the block spills
 * every slot. It has no ticker; the block entity registers itself in the loaded-pantry index when
 * it loads.
 */
package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.EstatePantryBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A food cupboard for the estate's workers; players fill it through a chest screen.
 */
public class EstatePantryBlock extends FacingBlock implements EntityBlock {

    public static final MapCodec<EstatePantryBlock> CODEC = simpleCodec(EstatePantryBlock::new);

    public EstatePantryBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EstatePantryBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unlike the station blocks, no position is written here, because the chest menu needs no
        // extra data. The client side only returns success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EstatePantryBlockEntity pantry) {
            player.openMenu(pantry);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The stored food spills out when the pantry is broken. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same-block state changes keep the contents. The spill runs before super.onRemove removes
        // the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EstatePantryBlockEntity pantry) {
            Containers.dropContents(level, pos, pantry);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
