/*
 * Base for the mod's horizontally facing blocks. It adds FACING to the state definition and
 * chooses it at placement, while each subclass supplies its own codec.
 */
package com.dravirel.manorfolk.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A block with a horizontal FACING, north by default, placed facing the player who placed it.
 */
public abstract class FacingBlock extends HorizontalDirectionalBlock {
    protected FacingBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Taking the opposite of the player's look turns the block's front toward them: a player
        // looking north places a block facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
