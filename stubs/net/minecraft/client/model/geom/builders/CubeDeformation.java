// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeDeformation.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
