// Stand-in for the host class net.neoforged.neoforge.client.gui.ConfigurationScreen.
package net.neoforged.neoforge.client.gui;

public class ConfigurationScreen extends net.minecraft.client.gui.screens.Screen {
}
