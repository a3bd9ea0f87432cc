// Stand-in for the host class net.minecraft.world.item.component.CustomData.
package net.minecraft.world.item.component;

public class CustomData {
}
