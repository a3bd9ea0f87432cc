// Stand-in for the host class net.minecraft.client.renderer.RenderBuffers.
package net.minecraft.client.renderer;

/** The game's shared buffer sources. */
public class RenderBuffers {
    private MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    /** Host: starts a fresh frame's recording. */
    public void reset() { bufferSource = new MultiBufferSource.BufferSource(); }
}
