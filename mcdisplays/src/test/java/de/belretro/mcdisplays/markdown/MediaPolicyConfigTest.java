/*
 * Checks that a configured block list marks images and videos from a blocked host, or from any
 * subdomain of it, as blocked in the layout ops, and leaves other hosts allowed.
 */
package de.belretro.mcdisplays.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belretro.mcdisplays.McDisplaysConfig;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MediaPolicyConfigTest {
    @BeforeAll
    static void startHost() {
        standin.Host.start(false);
        // The block list is set after the host starts and before any layout. MediaPolicyTest runs
        // without the host and so sees no list.
        McDisplaysConfig.BLOCKED_MEDIA_HOSTS.set(List.of("blocked.example"));
    }

    @Test
    void mediaFromBlockedHostsAndTheirSubdomainsStayBlocked() {
        // notblocked.example only ends with the same letters and is not a subdomain, so it stays
        // allowed, while the bare video URL on cdn.blocked.example is blocked.
        String markdown = "![a](https://blocked.example/a.png)\n\n![b](https://cdn.blocked.example/b.png)\n\n"
                + "![c](https://notblocked.example/c.png)\n\nhttps://cdn.blocked.example/v.mp4\n\n"
                + "<video src=\"https://other.example/v.webm\">";
        List<Boolean> blocked = new ArrayList<>();
        // A 4 by 8 block wall is used, and the flags are gathered in document order across every
        // page.
        for (LayoutPage page : MarkdownLayout.layout("Media", markdown, 4, 8, TextMetrics.APPROXIMATE)) {
            for (LayoutPage.Op op : page.ops()) {
                if (op instanceof LayoutPage.ImageOp image) {
                    blocked.add(image.blocked());
                } else if (op instanceof LayoutPage.VideoOp video) {
                    blocked.add(video.blocked());
                }
            }
        }
        assertEquals(List.of(true, true, false, true, false), blocked);
    }
}
