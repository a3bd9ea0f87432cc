// Stand-in for the host class net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

public class DataComponents {
}
