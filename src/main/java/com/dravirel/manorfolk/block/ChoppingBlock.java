/*
 * Makes the chopping block a block entity holder with a fixed low hitbox. Placement creates a
 * ChoppingBlockEntity, which the server ticks through its static serverTick. On the server, a
 * bare-hand click opens the station's menu. Breaking the block passes the entity to
 * LumberjackAssignmentManager while that entity still exists. The client neither ticks nor opens
 * anything on its own; it waits for the server's menu.
 */
package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The lumberjack station, a stump with an axe in it.
 */
public class ChoppingBlock extends Block implements EntityBlock {
    /**
     * Block.box counts in sixteenths of a block. Here 1 to 15 across gives a 14 by 14 pixel
     * footprint, inset one pixel on each side, and 0 to 10 makes the stump 10/16 of a block tall.
     */
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 10.0, 15.0);

    public ChoppingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChoppingBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Matching the CHOPPING_BLOCK type is what makes the cast in the lambda sound. On the
        // client, or for any other block entity type, null means nothing ticks.
        return level.isClientSide || type != ManorfolkBlockEntities.CHOPPING_BLOCK.get() ? null
                : (tickLevel, pos, tickState, entity) ->
                        ChoppingBlockEntity.serverTick(tickLevel, pos, tickState, (ChoppingBlockEntity) entity);
    }

    /** The client menu reads the station's position back from the buffer. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ChoppingBlockEntity station) {
            serverPlayer.openMenu(station, buf -> buf.writeBlockPos(pos));
        }
        // Returns success on the client, which swings the hand, and consume on the server, whether
        // or not a menu actually opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Loaded workers of this station lose their lumberjack job before the station goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This is skipped when the block is replaced by itself (a state change only). It runs
        // before super.onRemove, which removes the block entity this lookup needs.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ChoppingBlockEntity station) {
            LumberjackAssignmentManager.stationRemoved(station);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
