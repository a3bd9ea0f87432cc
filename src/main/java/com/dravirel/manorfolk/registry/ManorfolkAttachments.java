package com.dravirel.manorfolk.registry;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-worker data attached to villagers, read by the renderers and the work animations. Only the
 * hat colour is saved with the villager; the hired flag is set again whenever a worker joins a
 * level, and the animation clocks (game times, -1 when idle) must restart after a reload.
 */
public final class ManorfolkAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "manorfolk");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> WORKER_HIRED = transient_("worker_hired", () -> false);
    /** A FieldFlagColor ordinal; -1 (the default) means no colour. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> WORKER_HAT_COLOR =
            ATTACHMENT_TYPES.register("worker_hat_color", () -> AttachmentType.builder(() -> -1).serialize(Codec.INT).build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> WORKER_OUTFIT_VARIANT = transient_("worker_outfit_variant", () -> -1);

    /** Sawing speed in percent of the base stroke. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> SAW_SPEED = transient_("saw_speed", () -> 100);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> CHOP_STROKE_TICKS = transient_("chop_stroke_ticks", () -> 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> SHEAR_TICKS = transient_("shear_ticks", () -> 0);

    /** Packed BlockPos of the anvil being worked at. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> REPAIR_ANVIL = transient_("repair_anvil", () -> 0L);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> REPAIR_STARTED = transient_("repair_started", () -> -1L);
    /** Packed BlockPos of the sawhorse (or other block) the log lies on. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SAW_BLOCK = transient_("saw_block", () -> 0L);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SAW_STARTED = transient_("saw_started", () -> -1L);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> CHOP_STARTED = transient_("chop_started", () -> -1L);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SHEAR_STARTED = transient_("shear_started", () -> -1L);

    /** The tool on the anvil and the log on the sawhorse; EMPTY when none. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ItemStack>> REPAIR_TOOL = transient_("repair_tool", () -> ItemStack.EMPTY);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ItemStack>> SAW_LOG = transient_("saw_log", () -> ItemStack.EMPTY);

    private ManorfolkAttachments() {
    }

    /** A type built without a serializer, so it is never written to the villager's save. */
    private static <T> DeferredHolder<AttachmentType<?>, AttachmentType<T>> transient_(String name, Supplier<T> defaultValue) {
        return ATTACHMENT_TYPES.register(name, () -> AttachmentType.builder(defaultValue).build());
    }
}
