// Stand-in for the host.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;

    /**
     * The container argument is ignored here.
     */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
