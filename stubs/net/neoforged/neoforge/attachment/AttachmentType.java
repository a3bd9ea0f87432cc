// Stand-in for the host class net.neoforged.neoforge.attachment.AttachmentType.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A kind of data attached to an entity: a default-value factory, plus a Codec when the data is saved.
 * Serializer choice: Builder.serialize(Codec) as in NeoForge, with a tiny Codec stand-in (Codec.INT,
 * value <-> NBT tag); types built without serialize() are never saved. The holder (Entity)
 * saves each value under the type's id in NeoForgeRegistries.ATTACHMENT_TYPES via writeData/byId/readData.
 * Builder.sync(StreamCodec) sends nothing: the stand-in's client shares the server's entities.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;

    private AttachmentType(Supplier<T> defaultValue, Codec<T> codec) {
        this.defaultValue = defaultValue;
        this.codec = codec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public T createDefault(IAttachmentHolder holder) { return defaultValue.get(); }

    /** The registered id, or null before registration. */
    public ResourceLocation id() { return NeoForgeRegistries.ATTACHMENT_TYPES.getKey(this); }

    public static AttachmentType<?> byId(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(rl);
    }

    /** The value as a tag, or null when this type is not saved (or not registered). */
    @SuppressWarnings("unchecked")
    public Tag writeData(Object value, RegistryAccess registries) { return codec == null || id() == null ? null : codec.encode((T) value); }

    public T readData(IAttachmentHolder holder, Tag tag, RegistryAccess registries) {
        return codec == null ? createDefault(holder) : codec.decode(tag);
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue, codec); }
    }
}
