/*
 * Decides whether an image or video URL may be loaded by checking its host against the
 * blocked-host list from McDisplaysConfig. isAllowed normalizes the URL, extracts the host with
 * hostOf and matches it with isHostAllowed. A URL without a parsable host is refused, while a
 * config that cannot be read blocks nothing.
 */
package de.belretro.mcdisplays.markdown;

import de.belretro.mcdisplays.McDisplaysConfig;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Decides which remote hosts may be fetched for images and videos. */
public final class MediaPolicy {
    private MediaPolicy() {
    }

    public static boolean isAllowed(String url) {
        String host = hostOf(url);
        if (host == null) {
            return false;
        }
        List<? extends String> blocked;
        try {
            blocked = McDisplaysConfig.blockedMediaHosts();
        } catch (Throwable ignored) {
            // Config unavailable: no hosts are blocked.
            blocked = null;
        }
        return isHostAllowed(host, blocked);
    }

    /** Blacklist semantics: blocked exactly, or as a subdomain of a listed domain. */
    public static boolean isHostAllowed(String host, Collection<? extends String> blockedHosts) {
        // A blocked entry of example.com refuses example.com and cdn.example.com but not
        // badexample.com, because the suffix check includes the dot; blank entries are skipped.
        if (host == null || host.isBlank()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        if (blockedHosts != null) {
            for (String entry : blockedHosts) {
                String e = entry.trim().toLowerCase(Locale.ROOT);
                if (!e.isEmpty() && (h.equals(e) || h.endsWith("." + e))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Trims and defaults scheme-less URLs to https. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        if (!trimmed.contains("://") && !trimmed.startsWith("file:/")) {
            return "https://" + trimmed;
        }
        return trimmed;
    }

    public static String hostOf(String url) {
        String clean = normalizeUrl(url);
        if (clean.isEmpty()) {
            return null;
        }
        try {
            // URI.create throws IllegalArgumentException for malformed text, such as text with
            // spaces; that and a missing host both give null.
            String host = URI.create(clean).getHost();
            return host == null ? null : host.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
