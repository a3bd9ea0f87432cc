package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A Serene Seasons calendar hung on a wall (see CalendarPlacementEvents). FACING points away from
 * the wall, into the room; the calendar item itself is held and drawn by the block entity.
 */
public class WallCalendarBlock extends FacingBlock implements EntityBlock {
    // One pixel thick, flat against the wall behind FACING.
    private static final VoxelShape NORTH = Block.box(2.0, 2.0, 15.0, 14.0, 14.0, 16.0);
    private static final VoxelShape SOUTH = Block.box(2.0, 2.0, 0.0, 14.0, 14.0, 1.0);
    private static final VoxelShape WEST = Block.box(15.0, 2.0, 2.0, 16.0, 14.0, 14.0);
    private static final VoxelShape EAST = Block.box(0.0, 2.0, 2.0, 1.0, 14.0, 14.0);

    public static final MapCodec<WallCalendarBlock> CODEC = simpleCodec(WallCalendarBlock::new);

    public WallCalendarBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> NORTH;
        };
    }

    /** Only the calendar item is drawn, by WallCalendarRenderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WallCalendarBlockEntity(pos, state);
    }

    /** The block has no item of its own: taking it down drops the calendar it holds. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof WallCalendarBlockEntity calendar) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, calendar.getCalendar().copy());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
