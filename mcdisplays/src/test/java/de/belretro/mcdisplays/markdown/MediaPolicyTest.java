package de.belretro.mcdisplays.markdown;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs without the host, so no config is loaded. */
class MediaPolicyTest {
    @Test
    void withoutConfigEveryUrlWithAHostIsAllowed() {
        assertTrue(MediaPolicy.isAllowed("https://blocked.example/a.png"));
        // Even with no block list, a URL without a host is refused.
        assertFalse(MediaPolicy.isAllowed("file:/tmp/a.png"));
    }
}
