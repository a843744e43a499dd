package de.belretro.mcdisplays.markdown;

import java.util.List;

/** Block-level Markdown elements. The document is a vertical sequence of these. */
public sealed interface Block permits Block.Text, Block.Code, Block.Table, Block.Rule, Block.Image, Block.Video {

    /** Horizontal alignment of a line or table cell. */
    enum Align { LEFT, CENTER, RIGHT }

    /** A styled run of word-wrappable text. The colour is a packed int; flags hold the style bits. */
    record Span(String text, int color, int flags) {
        /**
         * The flags are distinct powers of two, so styles combine with bitwise OR and are tested
         * with AND; BOLD|CODE is 17.
         */
        public static final int BOLD = 1, ITALIC = 2, UNDERLINE = 4, STRIKE = 8, CODE = 16;

        /** A span whose text is exactly this is a hard line break, not wrappable content. */
        public static final String LINE_BREAK = "\n";

        /**
         * Only a span whose text is exactly one newline counts; a longer text that merely contains
         * "\n" stays wrappable content.
         */
        public boolean isBreak() {
            // Calling equals on the constant keeps a null text from throwing; such a span is
            // simply not a break.
            return LINE_BREAK.equals(text);
        }
    }

    /** A line of text (paragraph / heading / bullet / quote). */
    record Text(int level, List<Span> spans, Align align, int indent, String marker,
                int quoteDepth, boolean tight) implements Block {}

    /** A fenced code block. */
    record Code(List<String> lines, int quoteDepth) implements Block {}

    /** A table: one inline-span cell-list per row, per-column alignments, and a flag whether
     *  the first row is a header. */
    record Table(List<List<List<Span>>> rows, List<Align> aligns, boolean header) implements Block {}

    /** A horizontal rule. */
    record Rule() implements Block {}

    /** An embedded image from a {@code ![alt](url)} line; {@code blocked} marks an image that
     *  may not be shown. */
    record Image(String url, String alt, boolean blocked) implements Block {}

    /** An embedded video. {@code volume}, {@code distance} and {@code loop} configure playback;
     *  {@code cinema} enables the cinema mode; {@code blocked} marks a source that may not be
     *  played; {@code audioSource} names the audio output and defaults to {@code "projector"}. */
    record Video(String url, String title, int volume, int distance,
                 boolean loop, boolean cinema, boolean blocked,
                 String audioSource, long startEpoch) implements Block {
        /**
         * Defaults startEpoch to 0 and keeps the audioSource given by the caller.
         */
        public Video(String url, String title, int volume, int distance,
                     boolean loop, boolean cinema, boolean blocked, String audioSource) {
            this(url, title, volume, distance, loop, cinema, blocked, audioSource, 0L);
        }

        /**
         * Shorter constructor for callers that give no audio source; it fills in "projector".
         */
        public Video(String url, String title, int volume, int distance,
                     boolean loop, boolean cinema, boolean blocked) {
            // This default must match the one in VideoOp so a video keeps the same audio output
            // once it is laid out.
            this(url, title, volume, distance, loop, cinema, blocked, "projector");
        }
    }
}
