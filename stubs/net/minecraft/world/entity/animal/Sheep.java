// Stand-in for the host class net.minecraft.world.entity.animal.Sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Wool colour and fleece: shearing drops 1-3 wool; a sheared sheep now and then eats the grass block under it and grows its wool back. */
public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
        maxHealth = 8.0F;
        setHealth(8.0F);
        movementSpeed = 0.23;
    }

    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public boolean isSheared() { return sheared; }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
    public boolean readyForShearing() { return isAlive() && !isSheared() && !isBaby(); }
    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }
    @Override public int getPathRange() { return 16; }

    private static Item wool(DyeColor color) { return color == DyeColor.WHITE ? Items.WHITE_WOOL : BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(color.getName() + "_wool")); }

    /**
     * The source is ignored: no shear sound plays, unlike the game.
     */
    public void shear(SoundSource source) {
        setSheared(true);
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) spawnAtLocation(new ItemStack(wool(color)), 1.0F);
    }

    @Override
    protected void dropAllDeathLoot(DamageSource source) {
        if (!sheared) spawnAtLocation(new ItemStack(wool(color)));
        spawnAtLocation(new ItemStack(isOnFire() ? Items.COOKED_MUTTON : Items.MUTTON, 1 + random.nextInt(2)));
    }

    @Override
    public Sheep getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        Sheep child = EntityType.SHEEP.create(level);
        // A parent's colour is picked at random; the game first tries mixing the two dyes as a
        // crafting recipe would.
        if (child != null) child.setColor(otherParent instanceof Sheep other && random.nextBoolean() ? other.getColor() : color);
        return child;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only sheared sheep eat here; the game lets any sheep eat, short grass included, and ages
        // a baby up.
        if (!sheared || random.nextInt(isBaby() ? 50 : 1000) != 0) return;
        BlockPos below = blockPosition().below();
        if ("grass_block".equals(BuiltInRegistries.BLOCK.getKey(level().getBlockState(below).getBlock()).getPath())) {
            level().setBlock(below, BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("dirt")).defaultBlockState(), 2);
            setSheared(false);
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("Sheared", sheared); tag.putInt("Color", color.getId()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); sheared = tag.getBoolean("Sheared"); color = DyeColor.byId(tag.getInt("Color")); }
}
