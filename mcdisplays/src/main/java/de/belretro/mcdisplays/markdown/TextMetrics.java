package de.belretro.mcdisplays.markdown;

/**
 * Text width provider used during layout. Another implementation can be
 * installed through {@link Holder}; the default approximates glyph widths.
 */
public interface TextMetrics {
    /** Width in layout units of {@code text} rendered with the given Block style flags. */
    float width(String text, int flags);

    /** Height of one font line in layout units. */
    int lineHeight();

    /** True for character-count approximations. */
    default boolean isApproximate() {
        return false;
    }

    /** Width/height ratio for an image, or 1.0 when unknown. */
    default float imageAspectRatio(String url) {
        return 1.0f;
    }

    /** Changes when image data changes. */
    default long imageVersion() {
        return 0L;
    }

    /** Approximate per-character advances. */
    TextMetrics APPROXIMATE = new TextMetrics() {
        @Override
        public float width(String text, int flags) {
            // For example, "Hi" in bold is 6 + 2 + 2 for the glyphs plus 1 for each of the two
            // glyphs, giving 12.
            float total = 0f;
            for (int i = 0; i < text.length(); i++) {
                total += TextMetrics.glyphAdvance(text.charAt(i));
                // Flag bit 0 is bold. No other flag changes the width here.
                if ((flags & Block.Span.BOLD) != 0) {
                    total += 1f; // bold approximation (+1 px per glyph)
                }
            }
            return total;
        }

        @Override
        public int lineHeight() {
            return 9;
        }

        @Override
        public boolean isApproximate() {
            return true;
        }
    };

    static float glyphAdvance(char c) {
        return switch (c) {
            case ' ' -> 4f;
            case 'i', '!', '.', ',', ':', ';', '\'', '|' -> 2f;
            case 'I', 't', '(', ')', '[', ']', '{', '}', '*', '"' -> 4f;
            case 'f', 'k', '<', '>' -> 5f;
            case '@', '~' -> 7f;
            case '`', 'l' -> 3f;
            default -> 6f;
        };
    }

    /** Holder for the active metrics. */
    final class Holder {
        /**
         * The field is volatile so that an install on one thread is seen by layout on others.
         */
        private static volatile TextMetrics active = APPROXIMATE;

        private Holder() {
        }

        public static TextMetrics get() {
            return active;
        }

        public static void install(TextMetrics metrics) {
            // Installing null goes back to the approximate metrics, so get never returns null.
            active = metrics == null ? APPROXIMATE : metrics;
        }
    }
}
