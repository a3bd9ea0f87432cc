// Stand-in for the host class net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

public abstract class Entity implements IAttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    /**
     * Seeded from the entity id, so ids and UUIDs repeat from run to run in creation order; the
     * game's Entity uses an unseeded random here.
     */
    protected final RandomSource random = RandomSource.create(0x5DEECE66DL * id + 11L);
    protected UUID uuid = new UUID(random.nextLong(), random.nextLong());
    protected final SynchedEntityData entityData;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    /**
     * onGround starts true in this stub; the game's Entity starts with it false.
     */
    private boolean onGround = true, noGravity, invisible, shiftKeyDown;
    public boolean noPhysics;
    public int tickCount;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;
    private Pose pose = Pose.STANDING;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    // ---- position and rotation
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYHeadRot(float rot) { }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z, h = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, h) * Mth.RAD_TO_DEG))));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F));
        setYHeadRot(getYRot());
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    // ---- size
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public final float getBbHeight() { return getDimensions(pose).height(); }
    public float getEyeHeight() { return getDimensions(pose).eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public AABB getBoundingBox() { return getDimensions(pose).makeBoundingBox(x, y, z); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public double distanceToSqr(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    // ---- flags and names
    public boolean isInvisible() { return invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSpectator() { return false; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    /**
     * Plays nothing in this stub; the game's Entity plays the sound through its level unless the
     * entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    /**
     * Does nothing here; the game's Entity passes the event on to its level.
     */
    public void gameEvent(Holder<GameEvent> event, Entity source) { }
    public boolean hurt(DamageSource source, float amount) { return false; }

    // ---- life cycle
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Unlike the game, whose base Entity.tick moves nothing, this stub pulls the entity down
        // each tick.
        if (!noGravity && !noPhysics && vehicle == null && level != null) applyGravity();
    }

    /** Falls straight down onto the first block below with a collision shape. */
    protected void applyGravity() {
        // The game's applyGravity only lowers the motion vector; this stub moves the position
        // itself, at most 0.4 per call, and sets onGround.
        double floor = findFloor(x, y, z);
        onGround = y - floor < 1.0E-3;
        if (!onGround) setPos(x, Math.max(floor, y - 0.4), z);
        onGround = y - floor < 1.0E-3;
    }

    double findFloor(double x, double y, double z) {
        BlockPos at = BlockPos.containing(x, y - 1.0E-4, z);
        // Scans at most eight blocks down, so with no solid block found the returned floor is 0.4
        // below and the fall goes on.
        for (int i = 0; i < 8 && at.getY() > level.getMinBuildHeight(); i++, at = at.below()) {
            BlockState state = level.getBlockState(at);
            if (!state.getCollisionShape(level, at).isEmpty()) return Math.min(y, at.getY() + 1.0);
        }
        return y - 0.4;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    /** A player uses this entity (after the item in hand passed); nothing by default. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }

    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        return level.addFreshEntity(item) ? item : null;
    }

    // ---- riding
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || (!force && !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }
    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.passengers.remove(this);
        if (this instanceof LivingEntity living) { Vec3 out = old.getDismountLocationForPassenger(living); setPos(out); }
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction move) {
        if (hasPassenger(passenger)) move.accept(passenger, x, y + getDimensions(pose).height(), z);
    }
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(x, getBoundingBox().maxY, z); }
    public void rideTick() { setDeltaMovement(Vec3.ZERO); tick(); if (vehicle != null) vehicle.positionRider(this); }

    @FunctionalInterface
    public interface MoveFunction { void accept(Entity entity, double x, double y, double z); }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    // ---- data attachments (NeoForge)
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) { return (T) attachments.get(type); }
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, Objects.requireNonNull(data)); }
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    // ---- saving
    public boolean save(CompoundTag tag) {
        // Refuses any removed entity; the game still saves one removed for a reason that keeps
        // saving, such as unloading to a chunk.
        if (isRemoved() || isPassenger()) return false;
        tag.putString("id", String.valueOf(EntityType.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Separate PosX, PosY, PosZ, Yaw and Pitch keys differ from the game's Pos and Rotation
        // lists, and no Motion is written.
        tag.putDouble("PosX", x); tag.putDouble("PosY", y); tag.putDouble("PosZ", z);
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invisible", invisible);
        // Stored as plain text, where the game stores the name as serialized component JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        // The game writes Tags as a list of strings, not a compound of booleans.
        CompoundTag tagList = new CompoundTag();
        for (String t : tags) tagList.putBoolean(t, true);
        tag.put("Tags", tagList);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag att = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            var saved = e.getKey().writeData(e.getValue(), registryAccess());
            if (saved != null) att.put(String.valueOf(e.getKey().id()), saved);
        }
        if (!att.isEmpty()) tag.put("neoforge:attachments", att);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setYRot(tag.getFloat("Yaw")); setXRot(tag.getFloat("Pitch"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        tags.clear();
        tags.addAll(tag.getCompound("Tags").getAllKeys());
        persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        attachments.clear();
        CompoundTag att = tag.getCompound("neoforge:attachments");
        for (String key : att.getAllKeys()) {
            AttachmentType<?> type = AttachmentType.byId(key);
            if (type != null) attachments.put(type, type.readData(this, att.get(key), registryAccess()));
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), getName().getString(), id, x, y, z);
    }
}
