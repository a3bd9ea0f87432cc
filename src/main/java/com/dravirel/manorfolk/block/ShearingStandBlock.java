/*
 * Makes the shearing stand a block entity holder with a post-shaped hitbox. The server ticks
 * ShearingStandBlockEntity through its static serverTick. A server player's bare-hand click opens
 * the stand's menu, with its position as extra data. Breaking the block reports the stand to
 * ShepherdAssignmentManager while its entity still exists. The client neither ticks nor opens
 * anything on its own.
 */
package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;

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
 * The shepherd station: a post with shears, from which pens are marked and watched.
 */
public class ShearingStandBlock extends Block implements EntityBlock {
    /**
     * An 8 by 8 pixel post centred in the block (4 to 12 on each horizontal axis), reaching the
     * full 16 pixels of height.
     */
    private static final VoxelShape SHAPE = Block.box(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);

    public ShearingStandBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShearingStandBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client or for another block entity type; matching SHEARING_STAND is
        // what guarantees the cast to ShearingStandBlockEntity.
        return level.isClientSide || type != ManorfolkBlockEntities.SHEARING_STAND.get() ? null
                : (tickLevel, pos, tickState, entity) ->
                        ShearingStandBlockEntity.serverTick(tickLevel, pos, tickState, (ShearingStandBlockEntity) entity);
    }

    /** The client menu reads the station's position back from the buffer. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ShearingStandBlockEntity station) {
            serverPlayer.openMenu(station, buf -> buf.writeBlockPos(pos));
        }
        // sidedSuccess swings the hand on the client and consumes the click on the server, even if
        // no stand entity was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Loaded workers of this station lose their shepherd job before the station goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when the new state is still this block. It must come before super.onRemove,
        // which removes the block entity looked up here.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShearingStandBlockEntity station) {
            ShepherdAssignmentManager.stationRemoved(station);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
