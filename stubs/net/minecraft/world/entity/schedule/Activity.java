// Stand-in for the host class net.minecraft.world.entity.schedule.Activity.
package net.minecraft.world.entity.schedule;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Activity {
    /**
     * Only six here; the public class also has work, rest, meet, fight and others.
     */
    public static final Activity CORE = register("core");
    public static final Activity IDLE = register("idle");
    public static final Activity PANIC = register("panic");
    public static final Activity RAID = register("raid");
    public static final Activity PRE_RAID = register("pre_raid");
    public static final Activity HIDE = register("hide");

    private final String name;

    private static Activity register(String id) {
        return Registry.register(BuiltInRegistries.ACTIVITY, ResourceLocation.withDefaultNamespace(id), new Activity(id));
    }

    public Activity(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
