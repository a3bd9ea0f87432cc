// Stand-in for the host class net.minecraft.world.entity.ai.control.LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Records where the mob was told to look and turns its head, pitch and (when standing) body toward it for a couple of ticks. */
public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed = 10.0F, xMaxRotAngle = 40.0F;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax); }
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x; wantedY = y; wantedZ = z; yMaxRotSpeed = yMax; xMaxRotAngle = xMax; lookAtCooldown = 2;
    }

    public void tick() {
        // With no pending look the head stays where it is; Minecraft turns it back toward the
        // body.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dy = wantedY - mob.getEyeY(), h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5) {
            float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, yMaxRotSpeed);
            if (mob.getNavigation().isDone()) {
                mob.yBodyRot = Mth.approachDegrees(mob.yBodyRot, yaw, yMaxRotSpeed);
                mob.setYRot(mob.yBodyRot);
            }
        }
        float pitch = (float) -(Mth.atan2(dy, h) * Mth.RAD_TO_DEG);
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
    }
}
