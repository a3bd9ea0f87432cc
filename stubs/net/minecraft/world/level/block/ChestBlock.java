// Stand-in for the host class net.minecraft.world.level.block.ChestBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class ChestBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, TYPE); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        // Sneaking always gives a single chest here; in Minecraft, sneaking while clicking the
        // side of a chest joins the new chest to that one.
        if (ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown()) return state;
        for (ChestType type : new ChestType[]{ChestType.LEFT, ChestType.RIGHT}) {
            BlockState candidate = state.setValue(TYPE, type);
            BlockState other = ctx.getLevel().getBlockState(ctx.getClickedPos().relative(getConnectedDirection(candidate)));
            if (other.is(this) && other.getValue(TYPE) == ChestType.SINGLE && other.getValue(FACING) == facing) return candidate;
        }
        return state;
    }
    @Override protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (dir.getAxis().isVertical()) return state;
        if (state.getValue(TYPE) == ChestType.SINGLE) {
            if (neighbor.is(this) && neighbor.getValue(TYPE) != ChestType.SINGLE && neighbor.getValue(FACING) == state.getValue(FACING)
                    && getConnectedDirection(neighbor) == dir.getOpposite())
                return state.setValue(TYPE, neighbor.getValue(TYPE) == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT);
        } else if (getConnectedDirection(state) == dir && !(neighbor.is(this) && neighbor.getValue(TYPE) != ChestType.SINGLE)) {
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }
    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container c) Containers.dropContents(level, pos, c);
        super.onRemove(state, level, pos, newState, moved);
    }
    /**
     * ignoreBlocked is never read here; Minecraft returns null when either half is blocked above
     * or has a cat on it, unless ignoreBlocked is true.
     */
    @Nullable public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity first)) return null;
        if (state.getValue(TYPE) == ChestType.SINGLE) return first;
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState other = level.getBlockState(otherPos);
        if (!other.is(block) || other.getValue(TYPE) == ChestType.SINGLE || !(level.getBlockEntity(otherPos) instanceof ChestBlockEntity second)) return first;
        return state.getValue(TYPE) == ChestType.RIGHT ? new CompoundContainer(first, second) : new CompoundContainer(second, first);
    }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens only the clicked block entity's own provider and awards no statistic or piglin
        // anger; Minecraft opens one menu over both halves of a double chest.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider provider) player.openMenu(provider);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
