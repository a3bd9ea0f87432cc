// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeListBuilder.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

/** Collects a part's boxes. Texture offsets and mirroring only matter for texturing, which is not drawn. */
public class CubeListBuilder {
    final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    /**
     * The texture offset is ignored in this stub; the real builder records it for each box that
     * follows, to place the box on the texture.
     */
    public CubeListBuilder texOffs(int u, int v) { return this; }

    public CubeListBuilder mirror() { return mirror(true); }

    /**
     * The mirror flag is ignored in this stub; the real builder flips the texture of the boxes
     * that follow.
     */
    public CubeListBuilder mirror(boolean mirror) { return this; }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
                x + width + grow.growX, y + height + grow.growY, z + depth + grow.growZ));
        return this;
    }
}
