package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.client.ManorfolkClientHooks;
import com.dravirel.manorfolk.field.CustomFieldSelectionManager;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldFlagItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The field flag marks a field's centre. Its colour is a block-state property, so the loot table
 * copies it back onto the dropped item.
 */
public class FieldFlagBlock extends Block implements EntityBlock {
    public static final EnumProperty<FieldFlagColor> COLOR = EnumProperty.create("color", FieldFlagColor.class);
    /** The pole, two pixels wider than drawn so it is easy to click. */
    private static final VoxelShape SHAPE = Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public FieldFlagBlock(Properties properties) {
        super(properties);
        // GREEN matches FieldFlagItem.getColor for a stack without a colour.
        registerDefaultState(this.stateDefinition.any().setValue(COLOR, FieldFlagColor.GREEN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(COLOR, FieldFlagItem.getColor(context.getItemInHand()));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * FieldFlagRenderer draws the model itself, so it can hide the flag with the field overlay.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FieldFlagBlockEntity(pos, state);
    }

    /**
     * Each refresh throttles itself (worker names and storage fullness every 40 ticks, the season
     * context every 100), so calling all three every tick is cheap.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != ManorfolkBlockEntities.FIELD_FLAG.get() ? null
                : (tickLevel, pos, tickState, entity) -> {
                    FieldFlagBlockEntity flag = (FieldFlagBlockEntity) entity;
                    flag.refreshWorkerNames();
                    flag.refreshStorageFullness();
                    flag.refreshSeasonContext();
                };
    }

    /**
     * Contracts and release orders select the flag through their own useOn, so the click must not
     * open the screen (the server side also denies the block's use for them).
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return stack.getItem() instanceof FieldAssignmentContractItem || stack.getItem() instanceof FieldReleaseOrderItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * The screen is client-only and reads the flag from the client level; every change it makes
     * goes back to the server as a command.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            ManorfolkClientHooks.openFieldScreen(pos.immutable());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Runs before the block entity is removed (and releases its storage and worker references), so
     * the registry entry and any custom-field drafting session on this flag go with it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            FarmRegistry.remove(serverLevel, pos);
            CustomFieldSelectionManager.clearField(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
