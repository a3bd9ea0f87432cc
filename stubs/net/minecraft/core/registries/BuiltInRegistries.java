// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: plain registries; vanilla constants and DeferredRegister entries are put in with Registry.register. */
public class BuiltInRegistries {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = create(Registries.BLOCK, "minecraft:air");
    public static final Registry<net.minecraft.world.item.Item> ITEM = create(Registries.ITEM, "minecraft:air");
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = create(Registries.MENU, null);
    public static final Registry<net.minecraft.world.entity.npc.VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION, "minecraft:none");
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<net.minecraft.world.entity.ai.memory.MemoryModuleType<?>> MEMORY_MODULE_TYPE = create(Registries.MEMORY_MODULE_TYPE, "minecraft:dummy");
    public static final Registry<net.minecraft.world.entity.schedule.Activity> ACTIVITY = create(Registries.ACTIVITY, "minecraft:idle");
    public static final Registry<net.minecraft.world.entity.ai.village.poi.PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = create(Registries.FLUID, "minecraft:empty");

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultKey == null ? null : ResourceLocation.parse(defaultKey));
        REGISTRY.register((ResourceKey) ResourceKey.create((ResourceKey) REGISTRY.key(), key.location()), registry);
        return registry;
    }

    /** The registry named by key; data registries (damage types, dimensions...) are made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registryOf(ResourceKey<? extends Registry<T>> key) {
        Registry<T> found = (Registry<T>) REGISTRY.get(key.location());
        if (found != null) return found;
        // Any unknown registry key gets a new empty registry here; the game's built-in set is
        // fixed, and data registries such as damage types live in the server's RegistryAccess, not
        // in BuiltInRegistries.
        found = create(key, null);
        if (key == (ResourceKey) Registries.DAMAGE_TYPE) ((MappedRegistry) found).setLoader((java.util.function.Function<ResourceLocation, Object>) BuiltInRegistries::loadDamageType);
        return found;
    }

    /** A damage type from data/<ns>/damage_type/<path>.json on the class path (message_id and exhaustion). */
    private static net.minecraft.world.damagesource.DamageType loadDamageType(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        try (java.io.InputStream in = BuiltInRegistries.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            // Only message_id and exhaustion are read, falling back to the path and 0; the game's
            // codec requires message_id, scaling and exhaustion and also reads effects and death
            // message type.
            return new net.minecraft.world.damagesource.DamageType(json.has("message_id") ? json.get("message_id").getAsString() : id.getPath(),
                    json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
