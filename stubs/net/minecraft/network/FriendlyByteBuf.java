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


    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) { writeByte(Tag.TAG_END); return this; }
        writeByte(tag.getId()); writeTag(this, tag); return this;
    }

    public CompoundTag readNbt() { Tag t = readAnyNbt(); return t instanceof CompoundTag c ? c : null; }

    public Tag readAnyNbt() { byte id = readByte(); return id == Tag.TAG_END ? null : readTag(this, id); }

    private static void writeTag(ByteBuf b, Tag tag) {
        switch (tag) {
            case CompoundTag c -> { for (String k : c.getAllKeys()) { Tag v = c.get(k); b.writeByte(v.getId()); writeUtf(b, k); writeTag(b, v); } b.writeByte(Tag.TAG_END); }
            case ListTag l -> { b.writeByte(l.isEmpty() ? Tag.TAG_END : l.getElementType()); b.writeInt(l.size()); for (Tag v : l) writeTag(b, v); }
            case StringTag s -> writeUtf(b, s.getAsString());
            case ByteTag n -> b.writeByte(n.getAsByte());
            case ShortTag n -> b.writeShort(n.getAsShort());
            case IntTag n -> b.writeInt(n.getAsInt());
            case LongTag n -> b.writeLong(n.getAsLong());
            case FloatTag n -> b.writeFloat(n.getAsFloat());
            case DoubleTag n -> b.writeDouble(n.getAsDouble());
            case ByteArrayTag a -> { b.writeInt(a.size()); b.writeBytes(a.getAsArray()); }
            case IntArrayTag a -> { b.writeInt(a.size()); for (int v : a.getAsArray()) b.writeInt(v); }
            case LongArrayTag a -> { b.writeInt(a.size()); for (long v : a.getAsArray()) b.writeLong(v); }
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }

    private static Tag readTag(ByteBuf b, byte id) {
        return switch (id) {
            case Tag.TAG_COMPOUND -> { CompoundTag c = new CompoundTag(); for (byte t; (t = b.readByte()) != Tag.TAG_END; ) { String k = readUtf(b); c.put(k, readTag(b, t)); } yield c; }
            case Tag.TAG_LIST -> { byte t = b.readByte(); int n = b.readInt(); ListTag l = new ListTag(); for (int i = 0; i < n; i++) l.add(readTag(b, t)); yield l; }
            case Tag.TAG_STRING -> StringTag.valueOf(readUtf(b));
            case Tag.TAG_BYTE -> ByteTag.valueOf(b.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(b.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(b.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(b.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(b.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(b.readDouble());
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = new byte[b.readInt()]; b.readBytes(a); yield new ByteArrayTag(a); }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[b.readInt()]; for (int i = 0; i < a.length; i++) a[i] = b.readInt(); yield new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY -> { long[] a = new long[b.readInt()]; for (int i = 0; i < a.length; i++) a[i] = b.readLong(); yield new LongArrayTag(a); }
            default -> throw new IllegalArgumentException("Unknown tag id " + id);
        };
    }
}
