package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.villager.BenchSeats;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A one-block bench workers sit on. FACING is the side the sitter faces; the seat entity is
 * shifted toward it and workers approach from the block in front.
 */
public class WoodenBenchBlock extends FacingBlock {
    /** The seat top is at half a block, where the seat anchor sits. */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0);

    public static final MapCodec<WoodenBenchBlock> CODEC = simpleCodec(WoodenBenchBlock::new);

    public WoodenBenchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /**
     * Whether a usable bench stands at pos: a wooden bench block with its facing. Seats and claims
     * check this every time, so a broken bench frees its sitter.
     */
    public static boolean complete(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof WoodenBenchBlock && state.hasProperty(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            BenchSeats.remove(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
