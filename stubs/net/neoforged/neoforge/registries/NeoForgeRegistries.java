// Stand-in for the host class net.neoforged.neoforge.registries.NeoForgeRegistries.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
}
