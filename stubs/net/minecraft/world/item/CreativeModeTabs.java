// Stand-in for the host class net.minecraft.world.item.CreativeModeTabs.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
