// Stand-in for the host class com.mojang.serialization.Codec.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

/**
 * Far smaller than DataFixerUpper's: a codec here turns a value into an NBT tag and back. It exists for
 * AttachmentType.Builder.serialize(Codec), so only the int codec the attachments use.
 */
public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) { return encoder.apply(value); }

            @Override
            public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }
}
