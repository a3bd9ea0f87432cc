// Stand-in for the host class net.minecraft.world.entity.decoration.ItemFrame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private Direction direction = Direction.SOUTH;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); setNoGravity(true); }
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level);
        this.direction = direction;
        // The frame sits at the block centre here; the game places it against the block face it
        // hangs on.
        setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public ItemStack getItem() { return item; }
    @Override public Direction getDirection() { return direction; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (!item.isEmpty()) tag.put("Item", item.save(registryAccess())); tag.putByte("Facing", (byte) direction.ordinal()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        direction = Direction.values()[tag.getByte("Facing")];
    }
}
