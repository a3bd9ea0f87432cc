// Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (hurt flash and white flash). */
public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }

    public static int u(float whiteOverlay) { return (int) (whiteOverlay * 15.0F); }

    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
