// Stand-in for the host class net.neoforged.fml.ModContainer.
package net.neoforged.fml;

public class ModContainer {
}
