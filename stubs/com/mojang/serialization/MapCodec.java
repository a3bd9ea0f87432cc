// Stand-in for the host class com.mojang.serialization.MapCodec.
package com.mojang.serialization;

/** Only the type a block's codec() returns; the stand-in reads no block from data, so it holds nothing. */
public abstract class MapCodec<A> {
}
