// Stand-in for the host class net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The viewpoint the world is drawn from. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() { return position; }

    public void setPosition(Vec3 position) { this.position = position; }
}
