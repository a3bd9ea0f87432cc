// Stand-in for the host class net.minecraft.world.entity.ai.util.LandRandomPos.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    /**
     * Water spots are not rejected here, unlike the game's land search.
     */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return DefaultRandomPos.pick(mob, horizontal, vertical, null, 0.0);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        return DefaultRandomPos.pick(mob, horizontal, vertical, mob.position().subtract(from), Math.PI / 2);
    }
}
