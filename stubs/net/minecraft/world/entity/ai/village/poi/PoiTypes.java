// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiTypes.
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public class PoiTypes {
    public static final ResourceKey<PoiType> HOME = register("home", s -> s.getBlock() instanceof BedBlock && s.getValue(BedBlock.PART) == BedPart.HEAD, 1);
    public static final ResourceKey<PoiType> FARMER = register("farmer", block("composter"), 1);
    public static final ResourceKey<PoiType> SHEPHERD = register("shepherd", block("loom"), 1);

    private static Predicate<BlockState> block(String id) {
        // Only the id's path is compared, so a same-named block from any namespace matches; the
        // game binds each type to the exact block's states.
        return s -> id.equals(BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath());
    }

    private static ResourceKey<PoiType> register(String id, Predicate<BlockState> matches, int tickets) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(id));
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key.location(), new PoiType(matches, tickets, 1));
        return key;
    }
}
