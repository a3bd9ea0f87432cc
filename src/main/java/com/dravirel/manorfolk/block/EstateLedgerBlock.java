/*
 * Makes the estate ledger a facing block entity holder. It ticks EstateLedgerBlockEntity on the
 * server only. A server player's click opens the ledger's menu, with the position sent as extra
 * data. Breaking the block drops the banked items before the block entity is removed. FacingBlock
 * supplies the placement orientation.
 */
package com.dravirel.manorfolk.block;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The estate's desk: bank, roster and payroll live in its block entity.
 */
public class EstateLedgerBlock extends FacingBlock implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() hands it to
     * HorizontalDirectionalBlock, which requires one.
     */
    public static final MapCodec<EstateLedgerBlock> CODEC = simpleCodec(EstateLedgerBlock::new);

    public EstateLedgerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EstateLedgerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only for the ESTATE_LEDGER type, which is what makes the cast
        // below sound.
        return level.isClientSide || type != ManorfolkBlockEntities.ESTATE_LEDGER.get() ? null
                : (tickLevel, pos, tickState, entity) ->
                        EstateLedgerBlockEntity.serverTick(tickLevel, pos, tickState, (EstateLedgerBlockEntity) entity);
    }

    /** The client menu reads the ledger's position, then finds the ledger in its own level. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof EstateLedgerBlockEntity ledger) {
            serverPlayer.openMenu(ledger, buf -> buf.writeBlockPos(pos));
        }
        // The client returns success so the hand swings; the server consumes the click even when
        // no ledger entity is found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The banked payment items are dropped, not lost, when the ledger is broken. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to another state of this same block, such as a new FACING, keeps the bank. The
        // drop has to happen before super.onRemove removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EstateLedgerBlockEntity ledger) {
            ledger.dropBankContents();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
