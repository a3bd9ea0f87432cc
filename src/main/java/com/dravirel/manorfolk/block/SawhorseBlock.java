package com.dravirel.manorfolk.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The lumberjack's sawing stand near a chopping block. Its beam runs across FACING and its top is
 * at 13.5/16, where AnvilToolRenderer lays the log being sawn.
 */
public class SawhorseBlock extends FacingBlock {
    private static final VoxelShape ALONG_X = Block.box(0.0, 0.0, 3.0, 16.0, 13.5, 13.0);
    private static final VoxelShape ALONG_Z = Block.box(3.0, 0.0, 0.0, 13.0, 13.5, 16.0);

    public static final MapCodec<SawhorseBlock> CODEC = simpleCodec(SawhorseBlock::new);

    public SawhorseBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /** Facing north or south, the beam runs east-west. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? ALONG_X : ALONG_Z;
    }
}
