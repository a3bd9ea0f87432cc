// Stand-in for the host class net.minecraft.core.NonNullList.
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
}
