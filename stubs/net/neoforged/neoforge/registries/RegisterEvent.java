// Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

/** Posted on the mod bus once per registry during the registration phase; DeferredRegisters fill that registry. */
public class RegisterEvent extends net.neoforged.bus.api.Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public <T> RegisterEvent(ResourceKey<? extends Registry<T>> registryKey, Registry<T> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public Registry<?> getRegistry() { return registry; }

    /** Host helper: the whole registration phase in the order the mod's suppliers rely on (blocks before items and block entities). */
    public static void fireAll(IEventBus modBus) {
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.MENU, BuiltInRegistries.MENU));
        modBus.post(new RegisterEvent(Registries.VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_PROFESSION));
        modBus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        DeferredRegister.checkAllRegistered();
    }
}
