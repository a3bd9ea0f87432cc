// Stand-in for the host class net.neoforged.fml.loading.FMLPaths.
package net.neoforged.fml.loading;

public class FMLPaths {
}
