/*
 * A seat entity with no gravity and no block collision that holds one living rider, either on a
 * bench or at a ground rest spot. On the server it removes itself once it has no rider or its spot
 * stops qualifying. The GroundRest flag decides the spot check, the seating height and the first
 * dismount choice. That flag is synced to clients and saved under "GroundRest". Every tick the
 * seat zeroes its own motion. positionRider then keeps the rider's body, yaw and (for villagers)
 * head turned within limits of the seat's yaw.
 */
package com.dravirel.manorfolk.entity;

import com.dravirel.manorfolk.block.WoodenBenchBlock;
import com.dravirel.manorfolk.villager.WorkerGroundRest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BenchSeatEntity extends Entity {
    /**
     * Degrees either side of the seat's yaw that a rider's head may turn; the body yaw in
     * positionRider uses a wider fixed 75.
     */
    public static final float MAX_HEAD_TURN = 70.0F;
    /**
     * False means a bench seat, true a ground rest; only setGroundRest or a saved tag turns it on.
     */
    private static final EntityDataAccessor<Boolean> GROUND = SynchedEntityData.defineId(BenchSeatEntity.class, EntityDataSerializers.BOOLEAN);

    public BenchSeatEntity(EntityType<? extends BenchSeatEntity> type, Level level) {
        super(type, level);
        // Without gravity or physics the seat stays in the block it was placed in, so benchPos
        // keeps pointing at the bench.
        setNoGravity(true);
        noPhysics = true;
    }

    /**
     * Block holding the seat's position, e.g. (10.5, 64.2, -3.5) gives (10, 64, -4).
     */
    public BlockPos benchPos() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public boolean isGroundRest() {
        return entityData.get(GROUND);
    }

    public void setGroundRest() {
        entityData.set(GROUND, true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(GROUND, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(GROUND, tag.getBoolean("GroundRest"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("GroundRest", isGroundRest());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one rider, and it must be a living entity.
        return getPassengers().isEmpty() && passenger instanceof LivingEntity;
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(Vec3.ZERO);
        // Server only: releases when nobody rides, or when the ground surface check or the bench
        // completeness check fails for the current mode.
        if (!level().isClientSide && (!isVehicle()
                || (isGroundRest()
                        ? !WorkerGroundRest.safeSurface(level(), benchPos())
                        : !WoodenBenchBlock.complete(level(), benchPos())))) {
            release();
        }
    }

    public void release() {
        ejectPassengers();
        discard();
    }

    @Override
    protected void positionRider(Entity rider, Entity.MoveFunction move) {
        if (!hasPassenger(rider)) {
            return;
        }
        // Rider Y is the block's Y plus -0.53 for ground rest, -0.085 for a villager on a bench,
        // else -0.125; a villager on a bench at Y 64 sits at 63.915.
        move.accept(
                rider,
                getX(),
                benchPos().getY() + (isGroundRest() ? -0.53 : (rider instanceof Villager ? -0.085 : -0.125)),
                getZ());
        if (rider instanceof LivingEntity living) {
            living.yBodyRot = getYRot();
            // Wrapping to -180..180 makes the clamp work across the seam, e.g. seat 170 and rider
            // -170 give wrap(-340) = 20, which is kept.
            float look = Mth.wrapDegrees(living.getYRot() - getYRot());
            living.setYRot(getYRot() + Mth.clamp(look, -75.0F, 75.0F));
            float head = Mth.wrapDegrees(living.getYHeadRot() - getYRot());
            float clamped = Mth.clamp(head, -MAX_HEAD_TURN, MAX_HEAD_TURN);
            // Head yaw is rewritten only for villagers past the limit; copying it into yHeadRotO
            // stops the head interpolating back from the old angle.
            if (clamped != head && rider instanceof Villager) {
                living.setYHeadRot(getYRot() + clamped);
                living.yHeadRotO = living.getYHeadRot();
            }
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity rider) {
        // A ground rest first tries standing up in the seat's own block.
        if (isGroundRest()) {
            Vec3 standing = Vec3.atBottomCenterOf(benchPos());
            if (level().noCollision(rider, rider.getDimensions(Pose.STANDING).makeBoundingBox(standing))) {
                return standing;
            }
        }
        // Tries front, right, left, then back, each at the same level, one up, then one down. A
        // spot needs a sturdy top face under it and room for the standing box.
        Direction facing = Direction.fromYRot(getYRot());
        for (Direction side : new Direction[]{facing, facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite()}) {
            BlockPos foot = benchPos().relative(side);
            for (int dy : new int[]{0, 1, -1}) {
                Vec3 at = Vec3.atBottomCenterOf(foot.offset(0, dy, 0));
                if (level().getBlockState(foot.offset(0, dy - 1, 0)).isFaceSturdy(level(), foot.offset(0, dy - 1, 0), Direction.UP)
                        && level().noCollision(
                                rider,
                                rider.getDimensions(Pose.STANDING).makeBoundingBox(at))) {
                    return at;
                }
            }
        }
        // If no spot fits, the rider is put 1.3 above the bottom centre of the seat's block.
        return Vec3.atBottomCenterOf(benchPos()).add(0.0, 1.3, 0.0);
    }
}
