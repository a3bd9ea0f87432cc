/*
 * Animates chests and barrels that workers use as storage, counting workers per block so a lid
 * opens for the first worker and closes only after the last one leaves. Open workers are tracked
 * in a static in-memory map keyed by dimension and position. openForWorker and closeForWorker need
 * to be called in pairs for the same worker and storage block.
 */
package com.dravirel.manorfolk.villager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class WorkerStorageAnimationManager {
    /**
     * Each set holds the workers currently holding that block open; its key is removed as soon as
     * the set empties.
     */
    private static final Map<GlobalPos, Set<UUID>> OPEN_WORKERS = new HashMap<>();

    private WorkerStorageAnimationManager() {
    }

    public static void openForWorker(ServerLevel level, BlockPos storagePos, UUID workerId) {
        boolean opened = false;
        for (BlockPos pos : animatedStoragePositions(level, storagePos)) {
            GlobalPos key = GlobalPos.of(level.dimension(), pos);
            Set<UUID> workers = OPEN_WORKERS.computeIfAbsent(key, ignored -> new HashSet<>());
            // add returns false for a worker already counted, and a size of 1 means this worker is
            // the first, so only that case animates. E.g. A then B opening a double chest animates
            // both halves and plays one sound for A and nothing for B; after A closes the chest
            // stays open until B closes.
            if (workers.add(workerId) && workers.size() == 1) {
                setOpen(level, pos, true);
                opened = true;
            }
        }
        if (opened) {
            // The sound plays once per call at the given position even when both chest halves
            // change.
            playOpenCloseSound(level, storagePos, true);
        }
    }

    public static void closeForWorker(ServerLevel level, BlockPos storagePos, UUID workerId) {
        boolean closed = false;
        for (BlockPos pos : animatedStoragePositions(level, storagePos)) {
            GlobalPos key = GlobalPos.of(level.dimension(), pos);
            Set<UUID> workers = OPEN_WORKERS.get(key);
            // A worker never recorded for this block, or already removed, changes nothing.
            if (workers == null || !workers.remove(workerId)) {
                continue;
            }
            if (workers.isEmpty()) {
                OPEN_WORKERS.remove(key);
                setOpen(level, pos, false);
                closed = true;
            }
        }
        if (closed) {
            playOpenCloseSound(level, storagePos, false);
        }
    }

    private static Set<BlockPos> animatedStoragePositions(ServerLevel level, BlockPos storagePos) {
        Set<BlockPos> positions = new HashSet<>();
        // immutable() keeps the returned keys safe from later changes to a mutable position passed
        // in by the caller.
        positions.add(storagePos.immutable());
        BlockState state = level.getBlockState(storagePos);
        // A double chest animates both halves.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            positions.add(storagePos.relative(ChestBlock.getConnectedDirection(state)).immutable());
        }
        return positions;
    }

    private static void setOpen(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock) {
            // Block event 1 carries the chest's opener count, which drives the lid animation.
            level.blockEvent(pos, state.getBlock(), 1, open ? 1 : 0);
        } else if (state.getBlock() instanceof BarrelBlock && state.getValue(BarrelBlock.OPEN) != open) {
            // The property check skips a block update when the barrel is already in the wanted
            // state. Blocks that are neither chest nor barrel, e.g. after the storage was
            // replaced, are left untouched.
            level.setBlock(pos, state.setValue(BarrelBlock.OPEN, open), Block.UPDATE_ALL);
        }
    }

    private static void playOpenCloseSound(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock) {
            // A null player means the sound is sent to all nearby players.
            level.playSound(
                    null,
                    pos,
                    open ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE,
                    SoundSource.BLOCKS,
                    0.5F,
                    1.0F
            );
        } else if (state.getBlock() instanceof BarrelBlock) {
            level.playSound(
                    null,
                    pos,
                    open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE,
                    SoundSource.BLOCKS,
                    0.5F,
                    1.0F
            );
        }
    }
}
