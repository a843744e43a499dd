package de.belretro.mcdisplays.markdown;

import java.util.List;

/** Ein geparstes Markdown-Element. */
public sealed interface Block {

    /** Horizontale Ausrichtung einer Textzeile bzw. einer Tabellenspalte. */
    enum Align { LEFT, CENTER, RIGHT }

    /** Ein gleichformatiges Textsegment; "\n" markiert einen harten Umbruch. */
    record Span(String text, int color, int flags) {
        /**
         * Bit flags for Span.flags; the values are distinct powers of two, so they combine with
         * bitwise OR, e.g. BOLD | CODE = 17.
         */
        public static final int BOLD = 1;
        public static final int ITALIC = 2;
        public static final int UNDERLINE = 4;
        public static final int STRIKE = 8;
        public static final int CODE = 16;
        public static final String LINE_BREAK = "\n";

        /**
         * Compares text with "\n", so a null text is simply not a break. Only a span whose whole
         * text is "\n" counts; text that merely contains a newline does not.
         */
        public boolean isBreak() { return "\n".equals(text); }
    }

    /** Ein Textabsatz mit Ebene, Ausrichtung, Einrueckung, optionalem Aufzaehlungszeichen und Zitattiefe. */
    record Text(int level, List<Span> spans, Align align, int indent, String marker,
                int quoteDepth, boolean tight) implements Block {
    }

    /** Ein Codeblock. */
    record Code(List<String> lines, int quoteDepth) implements Block {
    }

    /** Eine Tabelle; rows[Zeile][Spalte] -> Zellen-Spans. */
    record Table(List<List<List<Span>>> rows, List<Align> aligns, boolean header) implements Block {
    }

    /** Eine horizontale Trennlinie. */
    record Rule() implements Block {
    }

    /** Ein eingebettetes Bild. */
    record Image(String url, String alt, boolean blocked) implements Block {
    }

    /** Ein eingebettetes Video; ohne Angabe ist audioSource "projector" und startEpoch 0. */
    record Video(String url, String title, int volume, int distance, boolean loop, boolean cinema,
                 boolean blocked, String audioSource, long startEpoch) implements Block {
        /**
         * Defaults startEpoch to 0 and keeps the audioSource given by the caller.
         */
        public Video(String url, String title, int volume, int distance, boolean loop, boolean cinema,
                     boolean blocked, String audioSource) {
            this(url, title, volume, distance, loop, cinema, blocked, audioSource, 0L);
        }

        /**
         * Defaults audioSource to "projector" and startEpoch to 0, matching the documented
         * defaults of the record.
         */
        public Video(String url, String title, int volume, int distance, boolean loop,
                     boolean cinema, boolean blocked) {
            this(url, title, volume, distance, loop, cinema, blocked, "projector", 0L);
        }
    }
}
