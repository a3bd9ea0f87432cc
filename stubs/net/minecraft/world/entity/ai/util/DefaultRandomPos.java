// Stand-in for the host class net.minecraft.world.entity.ai.util.DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

/** Random standable spots near a mob (using the mob's own random), optionally within an angle of a direction. */
public class DefaultRandomPos {
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 target, double angle) {
        return pick(mob, horizontal, vertical, target.subtract(mob.position()), angle);
    }

    /**
     * Only standability is checked here; the game's version also rejects spots outside the world's
     * limits, outside the mob's home restriction or with a pathfinding malus.
     */
    static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, Vec3 direction, double angle) {
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        for (int attempt = 0; attempt < 10; attempt++) {
            double dist = Math.sqrt(random.nextDouble()) * horizontal, theta;
            if (direction != null && direction.horizontalDistanceSqr() > 1.0E-6) {
                theta = Math.atan2(direction.z, direction.x) + (random.nextDouble() * 2.0 - 1.0) * angle / 2.0;
            } else {
                theta = random.nextDouble() * Math.PI * 2.0;
            }
            BlockPos pos = origin.offset((int) Math.round(Math.cos(theta) * dist), random.nextInt(2 * vertical + 1) - vertical, (int) Math.round(Math.sin(theta) * dist));
            for (int dy = 0; dy <= vertical && !PathNavigation.standable(mob, pos); dy++) {
                BlockPos down = pos.below(dy), up = pos.above(dy);
                if (PathNavigation.standable(mob, down)) { pos = down; break; }
                if (PathNavigation.standable(mob, up)) { pos = up; break; }
            }
            if (PathNavigation.standable(mob, pos) && !pos.equals(origin)) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
