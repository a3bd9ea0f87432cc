// Stand-in for the host class net.minecraft.world.entity.npc.VillagerProfession.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableSet;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                                 ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
    /**
     * Here only farmer and shepherd match a job site and NONE can acquire none; in the public
     * class each working profession has its own POI and NONE may take any.
     */
    public static final VillagerProfession NONE = register("none", h -> false);
    public static final VillagerProfession ARMORER = register("armorer", h -> false);
    public static final VillagerProfession BUTCHER = register("butcher", h -> false);
    public static final VillagerProfession CARTOGRAPHER = register("cartographer", h -> false);
    public static final VillagerProfession CLERIC = register("cleric", h -> false);
    public static final VillagerProfession FARMER = register("farmer", h -> h.is(PoiTypes.FARMER));
    public static final VillagerProfession FISHERMAN = register("fisherman", h -> false);
    public static final VillagerProfession FLETCHER = register("fletcher", h -> false);
    public static final VillagerProfession LEATHERWORKER = register("leatherworker", h -> false);
    public static final VillagerProfession LIBRARIAN = register("librarian", h -> false);
    public static final VillagerProfession MASON = register("mason", h -> false);
    public static final VillagerProfession NITWIT = register("nitwit", h -> false);
    public static final VillagerProfession SHEPHERD = register("shepherd", h -> h.is(PoiTypes.SHEPHERD));
    public static final VillagerProfession TOOLSMITH = register("toolsmith", h -> false);
    public static final VillagerProfession WEAPONSMITH = register("weaponsmith", h -> false);

    private static VillagerProfession register(String id, Predicate<Holder<PoiType>> jobSite) {
        // Requested items, secondary POI and work sound stay empty or null here, whereas the
        // public farmer requests seeds and works farmland.
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(id),
                new VillagerProfession(id, jobSite, jobSite, ImmutableSet.of(), ImmutableSet.of(), null));
    }

    @Override public String toString() { return name; }
}
