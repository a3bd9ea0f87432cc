// Stand-in for the host class net.minecraft.world.entity.animal.Animal.
package net.minecraft.world.entity.animal;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

/** Love mode and breeding: two adults of one kind in love within 8 blocks walk together and after 3 seconds side by side make a baby. */
public abstract class Animal extends AgeableMob {
    protected int inLove;
    private int breedTicks;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean canFallInLove() { return inLove <= 0; }
    /**
     * The player is ignored; the game also records them as the love cause and sends the
     * heart-particle event.
     */
    public void setInLove(Player player) { inLove = 600; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; breedTicks = 0; }
    public boolean canMate(Animal other) { return other != this && other.getClass() == getClass() && isInLove() && other.isInLove() && !isBaby() && !other.isBaby(); }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        BabyEntitySpawnEvent event = NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(this, partner, child));
        child = event.getChild();
        // Unlike the game, no experience orbs, statistics or breeding trigger follow a birth.
        setAge(6000); partner.setAge(6000);
        resetLove(); partner.resetLove();
        if (event.isCanceled() || child == null) return;
        child.setBaby(true);
        child.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntity(child);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove <= 0) return;
        inLove--;
        List<? extends Animal> partners = level().getEntitiesOfClass(getClass(), getBoundingBox().inflate(8.0), this::canMate);
        Animal partner = null;
        for (Animal a : partners) if (partner == null || distanceToSqr(a) < distanceToSqr(partner)) partner = a;
        if (partner == null) { breedTicks = 0; return; }
        getLookControl().setLookAt(partner, 10.0F, 40.0F);
        if (distanceToSqr(partner) > 4.0) { if (getNavigation().isDone()) getNavigation().moveTo(partner, 1.0); breedTicks = 0; }
        else if (++breedTicks >= 60 && level() instanceof ServerLevel server) spawnChildFromBreeding(server, partner);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("InLove", inLove); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); inLove = tag.getInt("InLove"); }
}
