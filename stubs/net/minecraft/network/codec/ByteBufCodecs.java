// Stand-in for the host class net.minecraft.network.codec.ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.*;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    /** Fixed width here: the stand-in's encoder only ever meets its own decoder. */
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
}
