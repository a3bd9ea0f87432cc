// Stand-in for the host class net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    public float yHeadRot, yHeadRotO, yBodyRot;
    public int hurtTime;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    /**
     * Max health is a plain field here, 20 unless a subclass changes it; in Minecraft it comes
     * from the MAX_HEALTH attribute.
     */
    protected float maxHealth = 20.0F;
    private float health;
    protected double movementSpeed = 0.25;
    protected boolean dead;
    protected Brain<?> brain = new Brain<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // ---- health and damage
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    public CombatTracker getCombatTracker() { return combatTracker; }
    public double getMovementSpeed() { return movementSpeed; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || amount <= 0.0F) return false;
        if (isSleeping()) stopSleeping();
        combatTracker.recordDamage(source, amount);
        hurtTime = 10;
        // Damage is taken in full in this stub, with no invulnerability window after a hit and no
        // armor or effect reduction, unlike Minecraft.
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts LivingDeathEvent; unless it is cancelled the entity drops its loot and is removed. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0.0F) health = 1.0F;
            return;
        }
        dead = true;
        setPose(Pose.DYING);
        if (!level().isClientSide()) dropAllDeathLoot(source);
        // The entity is removed at once here; in Minecraft a dying entity stays in the DYING pose
        // for its death animation before removal.
        remove(RemovalReason.KILLED);
    }

    /**
     * Drops nothing in this stub; Minecraft drops loot-table items and equipment here.
     */
    protected void dropAllDeathLoot(DamageSource source) { }

    public void knockback(double strength, double x, double z) {
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        // No upward lift and no knockback resistance are applied here, unlike Minecraft.
        setDeltaMovement(getDeltaMovement().scale(0.5).subtract(push.x, 0.0, push.z));
    }

    // ---- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public void take(Entity item, int amount) { }

    // ---- arm swing and item use
    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) { swingTime = -1; swinging = true; }
    }
    protected void updateSwingTime() {
        if (swinging) { if (++swingTime >= 6) { swingTime = 0; swinging = false; } } else swingTime = 0;
        attackAnim = swingTime / 6.0F;
    }
    /**
     * Returns the current value and ignores partialTick; Minecraft interpolates from the previous
     * tick's value.
     */
    public float getAttackAnim(float partialTick) { return attackAnim; }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public void releaseUsingItem() { stopUsingItem(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(usedHand, result);
        stopUsingItem();
    }
    public SoundEvent getEatingSound(ItemStack stack) { return SoundEvents.GENERIC_EAT; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F); }

    // ---- sleeping
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        sleepingPos = pos.immutable();
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
    }
    public void stopSleeping() {
        if (sleepingPos == null) return;
        BlockPos bed = sleepingPos;
        sleepingPos = null;
        setPose(Pose.STANDING);
        setPos(bed.getX() + 0.5, bed.getY() + 1.0, bed.getZ() + 0.5);
    }

    // ---- misc
    public boolean isBaby() { return false; }
    public float getScale() { return isBaby() ? 0.5F : 1.0F; }
    @Override public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F) : getType().getDimensions().scale(getScale());
    }
    public Brain<?> getBrain() { return brain; }
    public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) return false;
        BlockPos start = BlockPos.containing(from), end = BlockPos.containing(to);
        for (double t = 0.0; t <= dist; t += 0.25) {
            BlockPos at = BlockPos.containing(from.add(to.subtract(from).scale(dist == 0 ? 0 : t / dist)));
            if (at.equals(start) || at.equals(end)) continue;
            if (!level().getBlockState(at).getCollisionShape(level(), at).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (isUsingItem() && !level().isClientSide()) {
            if (!getItemInHand(usedHand).equals(useItem) && getItemInHand(usedHand) != useItem) stopUsingItem();
            else if (--useItemRemaining <= 0) completeUsingItem();
        }
        Vec3 motion = getDeltaMovement();
        if (motion.horizontalDistanceSqr() > 1.0E-6 && !isPassenger()) {
            // Motion moves the entity only horizontally here, with no collision or gravity, unlike
            // Minecraft's physics.
            setPos(getX() + motion.x, getY(), getZ() + motion.z);
            setDeltaMovement(motion.x * 0.6, 0.0, motion.z * 0.6);
        }
        if (!level().isClientSide() && isAlive()) aiStep();
        // Every swing plays out here: the stand-in applies no mixins, and the mod's WorkerSwingMixin does this for hired workers.
        updateSwingTime();
    }

    public void aiStep() { }
}
