// Stand-in for the host class net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.server.level.ServerLevel;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }

    public Block getBlock() { return owner; }
    private BlockBehaviour b() { return owner; }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return p.getValueClass().cast(v);
    }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return owner.getStateDefinition().lookup(m);
    }
    public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
        List<T> all = p.getPossibleValues();
        return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
    }

    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return tag.contains(owner); }
    public boolean isAir() { return owner.properties().isAir; }
    public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
    public boolean canBeReplaced() { return owner.properties().replaceable; }
    public boolean isRandomlyTicking() { return b().isRandomlyTicking(this); }
    public FluidState getFluidState() { return b().getFluidState(this); }
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return owner.getSoundType(this, level, pos, entity); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return b().canSurvive(this, level, pos); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return b().getCollisionShape(this, level, pos, ctx); }
    /**
     * The face argument is ignored: a state counts as sturdy here only when its collision bounds
     * are at least one block along every axis. For example, a wall gives 1 by 1.5 by 1 and is
     * sturdy on every face, while the real method tests the support shape of the face it is given.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        VoxelShape s = getCollisionShape(level, pos);
        return !s.isEmpty() && s.bounds().getXsize() >= 1 && s.bounds().getZsize() >= 1 && s.bounds().getYsize() >= 1;
    }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return b().useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return b().useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { b().onPlace(this, level, pos, old, moved); }
    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moved) { b().onRemove(this, level, pos, next, moved); }
    public BlockState updateShape(net.minecraft.core.Direction dir, BlockState neighbor, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return b().updateShape(this, dir, neighbor, level, pos, neighborPos);
    }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { b().randomTick(this, level, pos, random); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { b().tick(this, level, pos, random); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(owner)));
        if (!values.isEmpty()) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            values.forEach((p, v) -> j.add(p.getName() + "=" + name(p, v)));
            b.append(j);
        }
        return b.toString();
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
