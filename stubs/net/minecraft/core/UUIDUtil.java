// Stand-in for the host class net.minecraft.core.UUIDUtil.
package net.minecraft.core;

public class UUIDUtil {
}
