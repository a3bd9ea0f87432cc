// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gives a vertex sink per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Keeps one recording buffer per render type; endBatch keeps what was flushed. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return buffers.computeIfAbsent(renderType, t -> new BufferBuilder()); }

        public void endBatch(RenderType renderType) {
            BufferBuilder b = buffers.remove(renderType);
            if (b != null) drawn.computeIfAbsent(renderType, t -> new ArrayList<>()).addAll(b.vertices());
        }

        public void endBatch() { for (RenderType t : buffers.keySet().toArray(RenderType[]::new)) endBatch(t); }

        /** Vertices per render type, flushed or still pending. */
        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> all = new LinkedHashMap<>();
            drawn.forEach((t, v) -> all.put(t, v.size()));
            buffers.forEach((t, b) -> all.merge(t, b.vertexCount(), Integer::sum));
            return all;
        }

        /** The vertices drawn with a render type, flushed or still pending. */
        public List<BufferBuilder.Vertex> vertices(RenderType renderType) {
            List<BufferBuilder.Vertex> all = new ArrayList<>(drawn.getOrDefault(renderType, List.of()));
            if (buffers.containsKey(renderType)) all.addAll(buffers.get(renderType).vertices());
            return all;
        }
    }
}
