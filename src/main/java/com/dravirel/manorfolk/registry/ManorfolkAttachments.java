package com.dravirel.manorfolk.registry;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-worker data attached to villagers, read by the renderers and the work animations. Only the
 * hat colour is saved with the villager; the hired flag is set again whenever a worker joins a
 * level, and the animation clocks (game times, -1 when idle) must restart after a reload. All of
 * them sync to clients, whose villagers are other objects.
 */
public final class ManorfolkAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "manorfolk");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> WORKER_HIRED = transient_("worker_hired", () -> false, ByteBufCodecs.BOOL);
    /** A FieldFlagColor ordinal; -1 (the default) means no colour. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> WORKER_HAT_COLOR =
            ATTACHMENT_TYPES.register("worker_hat_color", () -> AttachmentType.builder(() -> -1).serialize(Codec.INT).sync(ByteBufCodecs.VAR_INT).build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> WORKER_OUTFIT_VARIANT = transient_("worker_outfit_variant", () -> -1, ByteBufCodecs.VAR_INT);

    /** Sawing speed in percent of the base stroke. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> SAW_SPEED = transient_("saw_speed", () -> 100, ByteBufCodecs.VAR_INT);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> CHOP_STROKE_TICKS = transient_("chop_stroke_ticks", () -> 0, ByteBufCodecs.VAR_INT);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> SHEAR_TICKS = transient_("shear_ticks", () -> 0, ByteBufCodecs.VAR_INT);

    /** Packed BlockPos of the anvil being worked at. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> REPAIR_ANVIL = transient_("repair_anvil", () -> 0L, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> REPAIR_STARTED = transient_("repair_started", () -> -1L, ByteBufCodecs.VAR_LONG);
    /** Packed BlockPos of the sawhorse (or other block) the log lies on. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SAW_BLOCK = transient_("saw_block", () -> 0L, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SAW_STARTED = transient_("saw_started", () -> -1L, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> CHOP_STARTED = transient_("chop_started", () -> -1L, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SHEAR_STARTED = transient_("shear_started", () -> -1L, ByteBufCodecs.VAR_LONG);

    /** The tool on the anvil and the log on the sawhorse; EMPTY when none. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ItemStack>> REPAIR_TOOL = transient_("repair_tool", () -> ItemStack.EMPTY, ItemStack.OPTIONAL_STREAM_CODEC);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ItemStack>> SAW_LOG = transient_("saw_log", () -> ItemStack.EMPTY, ItemStack.OPTIONAL_STREAM_CODEC);

    private ManorfolkAttachments() {
    }

    /** A type built without a serializer, so it is never written to the villager's save, but synced to clients. */
    private static <T> DeferredHolder<AttachmentType<?>, AttachmentType<T>> transient_(String name, Supplier<T> defaultValue,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return ATTACHMENT_TYPES.register(name, () -> AttachmentType.builder(defaultValue).sync(codec).build());
    }
}
