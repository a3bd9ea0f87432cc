// Stand-in for the host class net.neoforged.neoforge.common.TranslatableEnum.
package net.neoforged.neoforge.common;

public interface TranslatableEnum {
    net.minecraft.network.chat.Component getTranslatedName();
}
