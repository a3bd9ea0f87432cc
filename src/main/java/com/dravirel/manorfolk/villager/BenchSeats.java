/*
 * Seats a living entity on a wooden bench by spawning a BenchSeatEntity anchor on the bench and
 * making the entity ride it. A per-level map of short-lived claims lets a rider reserve a bench
 * before it arrives. available is the shared check: it drops expired claims and rejects benches
 * that are unloaded, incomplete or already ridden. sit runs that check, tests headroom, spawns and
 * mounts the anchor, then drops the rider's own claim.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.WoodenBenchBlock;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BenchSeats {
    /**
     * The UUID of the entity holding the bench, and the game time at which the claim lapses.
     */
    private record Claim(UUID worker, long until) {}

    /**
     * Keyed weakly by Level, so the claims of a level that is no longer referenced can be
     * collected; the inner map is keyed by immutable bench positions.
     */
    private static final Map<Level, Map<BlockPos, Claim>> CLAIMS = new WeakHashMap<>();
    private BenchSeats() {}

    public static boolean occupied(Level level, BlockPos pos) {
        // Counts as occupied only when an anchor for this exact position, found within the block
        // box grown by 0.1, carries a passenger; an empty anchor does not block the bench.
        return !level.getEntitiesOfClass(BenchSeatEntity.class,
                new AABB(pos).inflate(0.1), s -> s.benchPos().equals(pos) && s.isVehicle()).isEmpty();
    }

    public static boolean reserve(LivingEntity rider, BlockPos pos) {
        if (!available(rider, pos)) return false;
        // The position is stored immutable so a mutable key cannot shift later. Claims last 240
        // ticks: one made at game time 1000 lapses once available runs at 1240 or later.
        CLAIMS.computeIfAbsent(rider.level(), l -> new HashMap<>()).put(pos.immutable(),
                new Claim(rider.getUUID(), rider.level().getGameTime() + 240L));
        return true;
    }

    public static boolean available(LivingEntity rider, BlockPos pos) {
        Level level = rider.level();
        if (!level.hasChunkAt(pos) || !WoodenBenchBlock.complete(level, pos) || occupied(level, pos)) return false;
        Map<BlockPos, Claim> claims = CLAIMS.get(level);
        if (claims == null) return true;
        // Purges every lapsed claim in the level on each check, not only the one at pos.
        claims.values().removeIf(claim -> claim.until <= level.getGameTime());
        Claim claim = claims.get(pos);
        // The rider's own claim counts as free, so reserve can renew it and sit can proceed.
        return claim == null || claim.worker.equals(rider.getUUID());
    }

    public static void release(LivingEntity rider, BlockPos pos) {
        Map<BlockPos, Claim> claims = CLAIMS.get(rider.level());
        // Returning null from computeIfPresent removes the entry, so only the claimant drops it
        // and another rider's claim is kept.
        if (claims != null) claims.computeIfPresent(pos, (p, claim) ->
                claim.worker.equals(rider.getUUID()) ? null : claim);
    }

    public static void remove(Level level, BlockPos pos) {
        Map<BlockPos, Claim> claims = CLAIMS.get(level);
        if (claims != null) claims.remove(pos);
    }

    public static boolean sit(LivingEntity rider, BlockPos pos) {
        Level level = rider.level();
        // The rider must be within 3 blocks of the bench centre (squared distance 9).
        if (level.isClientSide || rider.isPassenger() || rider.isSleeping() || !rider.isAlive()
                || rider.distanceToSqr(Vec3.atCenterOf(pos)) > 9.0 || !available(rider, pos)) return false;
        BlockState state = level.getBlockState(pos);
        Vec3 seat = Vec3.atBottomCenterOf(pos);
        Direction facing = state.getValue(WoodenBenchBlock.FACING);
        // Shifts the seat 0.12 toward the facing side; with a step Z of 1 the seat moves from z +
        // 0.5 to z + 0.62.
        seat = seat.add(facing.getStepX() * 0.12, 0.0, facing.getStepZ() * 0.12);
        // A 0.6-wide, one-block-tall box starting 0.85 above the bench base; any collision there
        // cancels before an anchor is spawned.
        AABB fit = new AABB(seat.x - 0.30, pos.getY() + 0.85, seat.z - 0.30,
                seat.x + 0.30, pos.getY() + 1.85, seat.z + 0.30);
        if (!level.noCollision(fit)) return false;
        BenchSeatEntity anchor = new BenchSeatEntity(ManorfolkEntities.BENCH_SEAT.get(), level);
        anchor.setPos(seat.x, pos.getY() + 0.50, seat.z);
        anchor.setYRot(state.getValue(WoodenBenchBlock.FACING).toYRot());
        if (!level.addFreshEntity(anchor)) return false;
        if (!rider.startRiding(anchor)) {
            // Removes the anchor when mounting fails, so no riderless anchor is left behind.
            anchor.discard();
            return false;
        }
        if (rider instanceof Mob mob) mob.getNavigation().stop();
        rider.setYRot(anchor.getYRot());
        rider.setYHeadRot(anchor.getYRot());
        anchor.positionRider(rider);
        if (rider instanceof ServerPlayer player) player.lookAt(EntityAnchorArgument.Anchor.EYES,
                player.getEyePosition().add(facing.getStepX() * 4, 0, facing.getStepZ() * 4));
        // Once seated, the ridden anchor keeps others off through occupied, so the claim is no
        // longer needed.
        release(rider, pos);
        return true;
    }
}
