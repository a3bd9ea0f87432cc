// Stand-in for the host class net.minecraft.nbt.NbtUtils.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** {Name:"minecraft:oak_log", Properties:{axis:"y"}} */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet())
                props.putString(e.getKey().getName(), ((Property) e.getKey()).getName((Comparable) e.getValue()));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        var holder = id == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<Block>>empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        Block air = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get((ResourceLocation) null);
        if (holder.isEmpty()) return air.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property p = block.getStateDefinition().getProperty(name);
            // Unknown property names and unparsable values are skipped silently here, where the
            // game logs a warning for each one.
            if (p == null) continue;
            java.util.Optional<? extends Comparable> v = p.getValue(props.getString(name));
            if (v.isPresent()) state = state.setValue(p, (Comparable) v.get());
        }
        return state;
    }

}
