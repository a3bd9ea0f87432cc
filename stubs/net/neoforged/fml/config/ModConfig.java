// Stand-in for the host class net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

public class ModConfig {
}
