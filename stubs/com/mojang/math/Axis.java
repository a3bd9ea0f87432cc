// Stand-in for the host class com.mojang.math.Axis.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving quaternions for an angle. */
@FunctionalInterface
public interface Axis {
    Axis XP = a -> new Quaternionf().rotationX(a);
    Axis YP = a -> new Quaternionf().rotationY(a);
    Axis ZP = a -> new Quaternionf().rotationZ(a);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
