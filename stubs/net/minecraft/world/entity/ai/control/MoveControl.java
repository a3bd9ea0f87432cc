// Stand-in for the host class net.minecraft.world.entity.ai.control.MoveControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/** Walks the mob in a straight line toward a wanted position, stepping up one block and stopping at walls. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedZ, speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        // The wanted y is dropped here, unlike Minecraft.
        wantedX = x; wantedZ = z; speedModifier = speed; moving = true;
    }
    public void stop() { moving = false; }

    public void tick() {
        if (!moving || mob.isPassenger()) return;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dist = Math.sqrt(dx * dx + dz * dz);
        double step = speedModifier * mob.getMovementSpeed() * 0.5;
        if (dist < 1.0E-4) { moving = false; return; }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 90.0F));
        mob.yBodyRot = mob.getYRot();
        mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, mob.getYRot(), 30.0F);
        double f = Math.min(1.0, step / dist), nx = mob.getX() + dx * f, nz = mob.getZ() + dz * f, ny = mob.getY();
        BlockPos feet = BlockPos.containing(nx, ny + 0.01, nz);
        if (PathNavigation.blocks(mob, feet)) {
            if (PathNavigation.blocks(mob, feet.above()) || PathNavigation.blocks(mob, feet.above(2)) || PathNavigation.tall(mob, feet)) { moving = false; return; }
            ny = feet.getY() + 1.0;
        } else if (PathNavigation.blocks(mob, feet.above())) { moving = false; return; }
        // The position is set directly, with no collision box or gravity; Minecraft's MoveControl
        // sets a forward speed and leaves the movement to physics.
        mob.setPos(nx, ny, nz);
        if (f >= 1.0) moving = false;
    }
}
