package de.belretro.mcdisplays.markdown;

import java.util.List;

/** Eine gesetzte Seite aus Zeichen-Befehlen; Seite index von total, Groesse in Pixeln. */
public record LayoutPage(List<Op> ops, int index, int total, int widthPx, int heightPx) {

    /** Ein Zeichen-Befehl der Seite. */
    public sealed interface Op permits TextOp, RectOp, ImageOp, VideoOp {
    }

    /** Text an Position (x,y) mit Formatflags, Farbe und Skalierung. */
    public static final class TextOp implements Op {
        /**
         * Fields are final so moved() has to build a new op. A plain class is used instead of a
         * record, so equals and hashCode stay identity-based even though the fields match.
         */
        public final String text;
        public final int flags;
        public final int color;
        public final float x;
        public final float y;
        public final float scale;
        /** Zwischenspeicher fuer die Darstellung. */
        public Object renderCache;

        /**
         * renderCache is not a constructor argument and always starts as null.
         */
        public TextOp(String text, int flags, int color, float x, float y, float scale) {
            this.text = text;
            this.flags = flags;
            this.color = color;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        /**
         * Returns a copy shifted by (dx, dy) with the same size and scale. The copy's renderCache
         * starts as null, so any cached rendering is not carried over.
         */
        public TextOp moved(float dx, float dy) {
            return new TextOp(text, flags, color, x + dx, y + dy, scale);
        }
    }

    /** Gefuellte Flaeche in ARGB-Farbe. */
    public record RectOp(float x, float y, float width, float height, int argb) implements Op {
        /**
         * Shifts only the position; width, height and colour are kept. For example, moving (10, 5)
         * by (2, -1) gives (12, 4).
         */
        public RectOp moved(float dx, float dy) {
            return new RectOp(x + dx, y + dy, width, height, argb);
        }
    }

    /** Eingebettetes Bild. */
    public record ImageOp(String url, String alt, boolean blocked,
                          float x, float y, float width, float height) implements Op {
        public ImageOp moved(float dx, float dy) {
            return new ImageOp(url, alt, blocked, x + dx, y + dy, width, height);
        }
    }

    /** Eingebettetes Video; ohne Angabe ist audioSource "projector" und startEpoch 0. */
    public record VideoOp(String url, String title, int volume, int distance, boolean loop,
                          boolean cinema, boolean blocked, String audioSource, long startEpoch,
                          float x, float y, float width, float height) implements Op {
        /**
         * Uses startEpoch 0 and keeps the caller's audioSource, like Block.Video.
         */
        public VideoOp(String url, String title, int volume, int distance, boolean loop,
                       boolean cinema, boolean blocked, String audioSource,
                       float x, float y, float width, float height) {
            this(url, title, volume, distance, loop, cinema, blocked, audioSource, 0L, x, y, width, height);
        }

        /**
         * Uses the same defaults as Block.Video: audioSource "projector" and startEpoch 0.
         */
        public VideoOp(String url, String title, int volume, int distance, boolean loop,
                       boolean cinema, boolean blocked, float x, float y, float width, float height) {
            this(url, title, volume, distance, loop, cinema, blocked, "projector", 0L, x, y, width, height);
        }

        /**
         * Every field except x and y is copied unchanged, including audioSource and startEpoch.
         */
        public VideoOp moved(float dx, float dy) {
            return new VideoOp(url, title, volume, distance, loop, cinema, blocked,
                    audioSource, startEpoch, x + dx, y + dy, width, height);
        }
    }
}
