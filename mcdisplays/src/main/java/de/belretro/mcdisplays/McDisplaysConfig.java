/*
 * Defines the mod's three common config values on one shared builder and builds them into SPEC,
 * which the mod registers at startup; the static getters return each value's current setting. The
 * values must be defined before SPEC is built, and the order of the static fields guarantees that.
 */
package de.belretro.mcdisplays;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config: the AE2 monitor's time bands and the media hosts that are never shown. */
public final class McDisplaysConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The spec rejects values outside 0 to 100000 minutes; the default is 5 here and 15 for the
     * alert band.
     */
    public static final ModConfigSpec.IntValue WARN_MINUTES = BUILDER
            .comment("Minutes a crafting job runs before the AE2 CPU monitor shows it in gold.")
            .defineInRange("ae2WarnMinutes", 5, 0, 100_000);
    public static final ModConfigSpec.IntValue ALERT_MINUTES = BUILDER
            .comment("Minutes a crafting job runs before the AE2 CPU monitor shows it in red.")
            .defineInRange("ae2AlertMinutes", 15, 0, 100_000);
    /**
     * The default is an empty list, an empty list is allowed, and every entry must be a string.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_MEDIA_HOSTS = BUILDER
            .comment("Hosts whose images and videos are never shown; a host blocks its subdomains too.")
            .defineListAllowEmpty("blockedMediaHosts", List.of(), () -> "", entry -> entry instanceof String);

    /**
     * Built after all three values are defined; anything defined on BUILDER after this line would
     * not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private McDisplaysConfig() {
    }

    public static int warnMinutes() {
        return WARN_MINUTES.get();
    }

    public static int alertMinutes() {
        return ALERT_MINUTES.get();
    }

    public static List<? extends String> blockedMediaHosts() {
        return BLOCKED_MEDIA_HOSTS.get();
    }
}
