// Stand-in for the host class net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config a mod registered: its side type, its spec and the owning mod id. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() { return type; }

    public ModConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public enum Type { COMMON, CLIENT, SERVER }
}
