// Stand-in for the host class net.minecraft.world.level.block.FenceGateBlock.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN, POWERED = BlockStateProperties.POWERED, IN_WALL = BlockStateProperties.IN_WALL;

    public FenceGateBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(OPEN, false).setValue(POWERED, false).setValue(IN_WALL, false));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN, POWERED, IN_WALL); }
    /**
     * Unlike Minecraft, placement sets neither OPEN and POWERED from redstone nor IN_WALL from
     * neighbouring walls.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection()); }
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(OPEN) ? Shapes.empty() : state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.Z ? box(0, 0, 6, 16, 24, 10) : box(6, 0, 0, 10, 24, 16);
    }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Minecraft changes the state on the client too and plays a sound and game event. Here the
        // client only reports success.
        if (level.isClientSide()) return InteractionResult.sidedSuccess(true);
        BlockState next = state.cycle(OPEN);
        if (next.getValue(OPEN) && state.getValue(FACING) == player.getDirection().getOpposite()) next = next.setValue(FACING, player.getDirection());
        level.setBlock(pos, next, 10);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** No block is read from data here, so no codec is made. */
    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return null; }
}
