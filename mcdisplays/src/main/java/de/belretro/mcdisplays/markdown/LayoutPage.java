package de.belretro.mcdisplays.markdown;

import java.util.List;

/**
 * One page of laid-out book content: draw ops in <em>page-local pixel</em> coordinates, plus the
 * page's position within the file and the surface's pixel size.
 */
public record LayoutPage(List<Op> ops, int index, int total, int widthPx, int heightPx) {

    /** A page-local draw op. */
    public sealed interface Op permits TextOp, RectOp, ImageOp, VideoOp {}

    /** A styled line of text; {@code x}/{@code y} are the text's position, page-local. The
     *  {@code renderCache} slot holds the renderer's per-op draw state. */
    public static final class TextOp implements Op {
        public final String text;
        public final int flags; // Span.BOLD …
        public final int color;
        public final float x, y;
        public final float scale;
        /** Per-op renderer draw state; mutable. */
        public Object renderCache;

        public TextOp(String text, int flags, int color, float x, float y, float scale) {
            this.text = text; this.flags = flags; this.color = color; this.x = x; this.y = y;
            this.scale = scale;
        }

        /**
         * Returns a new op, leaving this one unchanged, and starts with an empty renderCache, so
         * draw state held for the old position is never carried over.
         */
        public TextOp moved(float dx, float dy) {
            return new TextOp(text, flags, color, x + dx, y + dy, scale);
        }
    }

    /** A filled rect, page-local. */
    public record RectOp(float x, float y, float width, float height, int argb) implements Op {
        /**
         * Only the origin shifts; width, height and colour are kept, so moving by (5, -2) turns
         * x=10, y=10 into x=15, y=8.
         */
        public RectOp moved(float dx, float dy) {
            return new RectOp(x + dx, y + dy, width, height, argb);
        }
    }

    /**
     * A laid-out image placement, page-local.
     */
    public record ImageOp(String url, String alt, boolean blocked, float x, float y, float width, float height) implements Op {
        /**
         * Offsets only the placement; url, alt and the blocked flag pass through unchanged.
         */
        public ImageOp moved(float dx, float dy) {
            return new ImageOp(url, alt, blocked, x + dx, y + dy, width, height);
        }
    }

    /**
     * A laid-out video placement, page-local, carrying the video's playback parameters.
     */
    public record VideoOp(String url, String title, int volume, int distance,
                          boolean loop, boolean cinema, boolean blocked,
                          String audioSource,
                          long startEpoch,
                          float x, float y, float width, float height) implements Op {
        /**
         * Uses startEpoch 0 and keeps the caller's audioSource, like Block.Video.
         */
        public VideoOp(String url, String title, int volume, int distance,
                       boolean loop, boolean cinema, boolean blocked, String audioSource,
                       float x, float y, float width, float height) {
            this(url, title, volume, distance, loop, cinema, blocked, audioSource, 0L, x, y, width, height);
        }

        /**
         * Mirrors the shorter Video constructor, using the same "projector" default audio source.
         */
        public VideoOp(String url, String title, int volume, int distance,
                       boolean loop, boolean cinema, boolean blocked,
                       float x, float y, float width, float height) {
            this(url, title, volume, distance, loop, cinema, blocked, "projector", x, y, width, height);
        }

        /**
         * Copies every playback parameter, including audioSource, so moving an op never changes
         * how its video plays.
         */
        public VideoOp moved(float dx, float dy) {
            return new VideoOp(url, title, volume, distance, loop, cinema, blocked, audioSource,
                    startEpoch, x + dx, y + dy, width, height);
        }
    }
}
