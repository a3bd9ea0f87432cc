// Stand-in for the host class net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

/** Server AI each tick: goal selectors (full pass every other tick), navigation, move and look controls. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final LookControl lookControl;
    protected final MoveControl moveControl;
    protected final PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    @Override public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : net.minecraft.world.InteractionResult.PASS;
    }
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putFloat("Health", getHealth());
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public LivingEntity getTarget() { return target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setCanPickUpLoot(boolean can) { canPickUpLoot = can; }
    /**
     * Ignores its arguments in this stub, as setPathfindingMalus below does; Minecraft stores both
     * values.
     */
    public void setDropChance(EquipmentSlot slot, float chance) {}
    public void setPathfindingMalus(PathType type, float malus) {}
    /**
     * Always false in this stub; Minecraft checks for a leash holder.
     */
    public boolean isLeashed() { return false; }
    public int getPathRange() { return 48; }

    @Override
    public void aiStep() {
        if (noAi) return;
        // The parity here uses tickCount alone, so every mob does its full goal pass on the same
        // ticks; Minecraft adds the entity id, which staggers mobs.
        if (tickCount % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() { }
}
