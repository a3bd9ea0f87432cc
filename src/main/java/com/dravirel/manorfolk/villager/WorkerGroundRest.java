/*
 * Decides whether a worker may sit on open ground at a block and, if so, spawns a BenchSeatEntity
 * in ground-rest mode there and mounts the worker on it. sit first checks the social, leisure-area
 * and distance rules. It then calls available, which adds safeSurface's floor test to checks for
 * other living entities and for occupied seats nearby.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Lets a worker sit down on open ground by spawning a ground-rest seat under it. */
public final class WorkerGroundRest {
    private WorkerGroundRest() {}

    /**
     * Checks the 3x3 columns around the feet. Each column must be loaded, stand on a dry floor
     * with a sturdy top that is not one of the listed blocks, and have two blocks of air. The
     * first failure returns false.
     */
    public static boolean safeSurface(Level level, BlockPos feet) {
        for (BlockPos at : BlockPos.betweenClosed(feet.offset(-1, 0, -1), feet.offset(1, 0, 1))) {
            if (!level.hasChunkAt(at)) return false;
            BlockPos floor = at.below();
            BlockState support = level.getBlockState(floor);
            if (!support.isFaceSturdy(level, floor, Direction.UP)
                    || !support.getFluidState().isEmpty()
                    || support.is(Blocks.FARMLAND)
                    || support.is(Blocks.MAGMA_BLOCK)
                    || support.is(Blocks.CACTUS)
                    || support.is(BlockTags.CAMPFIRES)
                    || support.is(BlockTags.LEAVES)
                    || !level.getBlockState(at).isAir()
                    || !level.getBlockState(at.above()).isAir()) {
                return false;
            }
        }
        return true;
    }

    public static boolean available(Villager worker, BlockPos feet) {
        // The living-entity box grows only horizontally, to 3.5 blocks around the feet block,
        // while the seat box grows in every direction. Only seats with a rider block the spot.
        return safeSurface(worker.level(), feet)
                && worker.level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(feet).inflate(1.25, 0.0, 1.25),
                        other -> other != worker && other.isAlive()).isEmpty()
                && worker.level().getEntitiesOfClass(BenchSeatEntity.class,
                        new AABB(feet).inflate(1.25),
                        seat -> seat.isVehicle()).isEmpty();
    }

    public static boolean sit(Villager worker, BlockPos feet) {
        if (worker.level().isClientSide || worker.isPassenger() || !WorkerSocialManager.available(worker)
                || !WorkerLeisureManager.local(WorkerLeisureManager.anchor(worker), Vec3.atBottomCenterOf(feet))
                || worker.distanceToSqr(Vec3.atBottomCenterOf(feet)) > 1.0
                || !available(worker, feet)) {
            return false;
        }
        BenchSeatEntity seat = new BenchSeatEntity(ManorfolkEntities.BENCH_SEAT.get(), worker.level());
        seat.setGroundRest();
        // The seat is centred on the block, slightly above its floor.
        seat.setPos(feet.getX() + 0.5, feet.getY() + 0.05, feet.getZ() + 0.5);
        seat.setYRot(worker.getYRot());
        if (!worker.level().addFreshEntity(seat)) {
            return false;
        }
        if (!worker.startRiding(seat)) {
            // A spawned seat that could not be mounted is discarded, so no empty seat is left in
            // the world.
            seat.discard();
            return false;
        }
        worker.getNavigation().stop();
        // Snaps the worker to the seat at once and stops its navigation, so it does not keep
        // walking.
        seat.positionRider(worker);
        return true;
    }
}
