// Stand-in for the host class net.minecraft.client.renderer.ItemInHandRenderer.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
