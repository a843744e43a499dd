// Stand-in for the host.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) { this.modIds = modIds; }

    public static ModList get() { return instance; }

    /** Stand-in only: the loader names the mods it loaded. */
    public static void setLoaded(Set<String> modIds) { instance = new ModList(Set.copyOf(modIds)); }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }
}
