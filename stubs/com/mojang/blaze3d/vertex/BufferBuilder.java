// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written to it (positions and colours), so a run can count what was drawn. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int argb) {}

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    public int vertexCount() { return vertices.size(); }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) { vertices.add(new Vertex(x, y, z, -1)); return this; }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (!vertices.isEmpty()) {
            Vertex v = vertices.removeLast();
            vertices.add(new Vertex(v.x(), v.y(), v.z(), (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255));
        }
        return this;
    }

    /**
     * UV, overlay, light and normal values are dropped here, while Minecraft's BufferBuilder
     * writes them into the vertex when its format has them.
     */
    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
