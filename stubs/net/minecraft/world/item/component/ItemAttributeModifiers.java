// Stand-in for the host class net.minecraft.world.item.component.ItemAttributeModifiers.
package net.minecraft.world.item.component;

/** Only what the tools carry: added attack damage and attack speed. */
public record ItemAttributeModifiers(double attackDamage, double attackSpeed) {
}
