// Stand-in for the host class com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements com.mojang.brigadier.arguments.ArgumentType<String> {
}
