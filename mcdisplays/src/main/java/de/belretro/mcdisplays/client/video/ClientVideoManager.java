package de.belretro.mcdisplays.client.video;

import de.belretro.mcdisplays.markdown.LayoutPage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Keeps one running video per display wall, keyed by the wall's origin. There is no decoder: a
 * playback holds what the renderer shows and counts its running time in client ticks.
 */
public final class ClientVideoManager {
    /**
     * Keyed by the wall origin without a level; releaseAll on unload and logout keeps entries from
     * one world out of the next.
     */
    private static final Map<BlockPos, Playback> PLAYBACKS = new HashMap<>();

    private ClientVideoManager() {
    }

    /**
     * Called by the renderer each frame for the video it draws on a wall. A new URL (or none yet)
     * starts a new playback; otherwise the settings change in place and the time runs on. A
     * blocked video gets no playback.
     */
    @Nullable
    public static Playback draw(BlockPos wall, LayoutPage.VideoOp op) {
        if (op.blocked()) {
            return null;
        }
        Playback playback = PLAYBACKS.get(wall);
        // Only a changed URL resets the running time to 0; a changed title, volume or loop keeps
        // the same playback and its ticks.
        if (playback == null || !playback.url.equals(op.url())) {
            playback = new Playback(op.url());
            PLAYBACKS.put(wall, playback);
        }
        playback.title = op.title();
        playback.volume = op.volume();
        playback.distance = op.distance();
        playback.loop = op.loop();
        playback.audioSource = op.audioSource();
        // Marks the playback as alive for the next tickClient; a wall not drawn between two ticks
        // loses its playback and starts again at 0.
        playback.drawn = true;
        return playback;
    }

    /** The wall's running video, or null when it has none. */
    @Nullable
    public static Playback playback(BlockPos wall) {
        return PLAYBACKS.get(wall);
    }

    /** Drops the playbacks not drawn since the previous tick and advances the rest by one tick. */
    public static void tickClient() {
        // Removal happens before advancing, so a playback first drawn since the last tick survives
        // and reaches 1 tick.
        PLAYBACKS.values().removeIf(playback -> !playback.drawn);
        for (Playback playback : PLAYBACKS.values()) {
            playback.ticks++;
            // Cleared here, so the next tick drops the playback unless draw runs again before it.
            playback.drawn = false;
        }
    }

    /** Drops every playback. */
    public static void releaseAll() {
        PLAYBACKS.clear();
    }

    /** One wall's running video with the settings it plays with. */
    public static final class Playback {
        private final String url;
        private String title;
        private int volume;
        private int distance;
        private boolean loop;
        private String audioSource;
        private long ticks;
        private boolean drawn;

        private Playback(String url) {
            this.url = url;
        }

        public String url() { return url; }
        public String title() { return title; }
        public int volume() { return volume; }
        public int distance() { return distance; }
        public boolean loop() { return loop; }
        public String audioSource() { return audioSource; }
        public long ticks() { return ticks; }

        /** Running time in whole seconds, 20 ticks a second. */
        public long seconds() {
            // Truncates; e.g. 45 ticks gives 2 seconds.
            return ticks / 20;
        }
    }
}
