/*
 * Helpers for a worker picking up item entities: reach defines the pickup box around the worker's
 * body, canPickUp checks that an item is alive, past its pickup delay and inside that box, take
 * removes the picked-up count from the item entity, and path finds a walkable spot next to an item
 * from which it will be in reach.
 */
package com.dravirel.manorfolk.villager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WorkerItemPickup {
    private WorkerItemPickup() {
    }

    public static AABB reach(final AABB body) {
        return body.inflate(1.0, 0.5, 1.0);
    }

    public static boolean canPickUp(final LivingEntity worker, final ItemEntity item) {
        return item != null
                && item.isAlive()
                && !item.hasPickUpDelay()
                && reach(worker.getBoundingBox()).intersects(item.getBoundingBox());
    }

    public static void take(final LivingEntity worker, final ItemEntity item, final int moved) {
        if (moved <= 0) {
            return;
        }

        // This plays the vanilla pickup animation for the moved count; the items themselves are
        // stored by the caller.
        worker.take(item, moved);
        final ItemStack stack = item.getItem();
        stack.shrink(moved);
        if (stack.isEmpty()) {
            item.discard();
        } else {
            // Setting the shrunk stack back on the entity keeps its displayed count in step with
            // what remains.
            item.setItem(stack);
        }
    }

    public static Path path(final Villager worker, final ItemEntity item) {
        if (item == null) {
            return null;
        }

        final List<BlockPos> candidates = new ArrayList<>();
        for (final BlockPos pos : BlockPos.betweenClosed(
                item.blockPosition().offset(-1, -1, -1),
                item.blockPosition().offset(1, 1, 1)
        )) {
            final AABB body = worker.getDimensions(worker.getPose()).makeBoundingBox(
                    Vec3.atBottomCenterOf(pos)
            );
            // Deflating the reach box shrinks the horizontal margin from 1 to 0.5, so a chosen
            // spot stays within pickup reach even when the worker stops slightly off-centre; the
            // spot must also be free of collisions for the worker's current pose.
            if (reach(body).deflate(0.5, 0.0, 0.5).intersects(item.getBoundingBox())
                    && worker.level().noCollision(worker, body)) {
                // betweenClosed reuses one mutable position, so each candidate must be stored as
                // an immutable copy.
                candidates.add(pos.immutable());
            }
        }
        candidates.sort(Comparator.comparingDouble(
                pos -> item.distanceToSqr(Vec3.atBottomCenterOf(pos))
        ));
        // Candidates are tried nearest to the item first, and the first path that actually reaches
        // its target is returned; null means no spot worked.
        for (final BlockPos pos : candidates) {
            final Path path = worker.getNavigation().createPath(pos, 0);
            if (path != null && path.canReach()) {
                return path;
            }
        }
        return null;
    }
}
