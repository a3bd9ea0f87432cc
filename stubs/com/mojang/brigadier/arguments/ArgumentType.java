// Stand-in for the host class com.mojang.brigadier.arguments.ArgumentType.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
