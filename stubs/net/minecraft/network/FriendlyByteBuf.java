// Stand-in for the host class net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends io.netty.buffer.WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    /**
     * Reads and writes strings of any length. The game rejects a string over its maximum length
     * with a DecoderException.
     */
    public static String readUtf(ByteBuf buf) { byte[] b = new byte[VarInt.read(buf)]; buf.readBytes(b); return new String(b, StandardCharsets.UTF_8); }
    public static void writeUtf(ByteBuf buf, String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); VarInt.write(buf, b.length); buf.writeBytes(b); }
    public static UUID readUUID(ByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }
    public static void writeUUID(ByteBuf buf, UUID id) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); }

    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(this, v); return this; }
    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeUtf(String s) { writeUtf(this, s); return this; }
    public String readUtf() { return readUtf(this); }
    public FriendlyByteBuf writeUUID(UUID id) { writeUUID(this, id); return this; }
    public UUID readUUID() { return readUUID(this); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
