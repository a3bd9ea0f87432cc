// Stand-in for the host class net.neoforged.fml.ModList.
package net.neoforged.fml;

public class ModList {
}
