// Stand-in for the host class net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named render pass; equal names give the same instance. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    /**
     * Takes only a name here, unlike Minecraft, whose RenderType is also built from a vertex
     * format, draw mode, buffer size and render state.
     */
    protected RenderType(String name) { this.name = name; }

    private static RenderType of(String name) { return TYPES.computeIfAbsent(name, RenderType::new); }

    public static RenderType cutout() { return of("cutout"); }

    public static RenderType translucent() { return of("translucent"); }

    public static RenderType lines() { return of("lines"); }

    public static RenderType debugFilledBox() { return of("debug_filled_box"); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull[" + texture + "]"); }

    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout[" + texture + "]"); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent[" + texture + "]"); }

    @Override
    public String toString() { return name; }
}
