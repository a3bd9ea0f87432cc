// Stand-in for the host class net.minecraft.client.gui.components.ImageButton.
package net.minecraft.client.gui.components;

public class ImageButton extends net.minecraft.client.gui.components.Button {
}
