/*
 * Maps linked storage positions to vanilla Containers and answers questions about them: how many
 * are full, which blocks to highlight, and whether two positions are the same storage. resolve
 * looks up the container without any load checks. resolveLoaded and isMissingLoaded first require
 * a loaded chunk for the block and, for a double chest, for the partner half as well.
 * connectedChestHalf, derived from the chest's TYPE and facing, is the shared helper that ties the
 * two halves of a double chest together.
 */
package com.dravirel.manorfolk.field;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class StorageContainerResolver {
    private StorageContainerResolver() {
    }

    /**
     * Resolves a linked storage block without loading another chunk for a vanilla chest's hidden half.
     */
    public static Container resolveLoaded(Level level, BlockPos position) {
        // An unloaded position can't be read without loading its chunk, so it resolves to null;
        // countFull then simply leaves it out.
        if (!level.hasChunkAt(position)) {
            return null;
        }
        BlockState state = level.getBlockState(position);
        // A double chest's container spans both halves, and getContainer would read the partner
        // block, so the whole chest is unresolved while the partner's chunk is unloaded.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && !level.hasChunkAt(position.relative(ChestBlock.getConnectedDirection(state)))) {
            return null;
        }
        return resolve(level, position);
    }

    /** A loaded, linked block that is no longer current storage - not an unloaded area. */
    public static boolean isMissingLoaded(Level level, BlockPos position) {
        // True only when the block's chunk and any partner chunk are loaded and resolve still
        // finds no container. A single block has no partner, so orElse(true) lets it pass the
        // middle check. Unloaded areas give false, so they are never mistaken for removed storage.
        return level.hasChunkAt(position)
                && connectedChestHalf(level, position).map(level::hasChunkAt).orElse(true)
                && resolve(level, position) == null;
    }

    public static Container resolve(Level level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (state.getBlock() instanceof ChestBlock chest) {
            // The true flag makes the lookup ignore whether the chest is blocked from opening; a
            // double chest yields the combined container of both halves.
            return ChestBlock.getContainer(chest, state, level, position, true);
        }
        BlockEntity blockEntity = level.getBlockEntity(position);
        // Any other block entity that implements Container, such as a barrel, counts as storage;
        // plain blocks give null.
        if (blockEntity instanceof Container container) {
            return container;
        }
        return null;
    }

    /**
     * Full means no empty slot; stack sizes are not compared with their maximum, so a slot holding
     * one item counts as filled, and a zero-slot container counts as full.
     */
    public static boolean isFull(Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static int countFull(Level level, Iterable<BlockPos> storages) {
        int full = 0;
        for (BlockPos storage : storages) {
            Container container = resolveLoaded(level, storage);
            if (container != null && isFull(container)) {
                full++;
            }
        }
        return full;
    }

    /**
     * Highlight targets. A double chest has two block positions but is linked once; the partner half is
     * added here so both halves glow.
     */
    public static Set<BlockPos> storageBlocks(Level level, Iterable<BlockPos> storages) {
        // LinkedHashSet keeps link order and drops a partner half that is also linked on its own.
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (BlockPos storage : storages) {
            blocks.add(storage);
            // The linked position is always kept, but its partner is only looked up in a loaded
            // chunk, so highlighting never reads an unloaded block.
            if (level.hasChunkAt(storage)) {
                connectedChestHalf(level, storage).ifPresent(blocks::add);
            }
        }
        return blocks;
    }

    public static boolean sameStorage(Level level, BlockPos first, BlockPos second) {
        if (first.equals(second)) {
            return true;
        }
        // Both directions are checked, so a pair matches whichever half was linked: a chest at
        // (0,64,0) whose partner lies east gives (1,64,0), so those two positions are the same
        // storage.
        return connectedChestHalf(level, first).filter(second::equals).isPresent()
                || connectedChestHalf(level, second).filter(first::equals).isPresent();
    }

    private static Optional<BlockPos> connectedChestHalf(Level level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            // getConnectedDirection points from this half toward its partner, so one relative step
            // reaches the other half.
            return Optional.of(position.relative(ChestBlock.getConnectedDirection(state)));
        }
        return Optional.empty();
    }
}
