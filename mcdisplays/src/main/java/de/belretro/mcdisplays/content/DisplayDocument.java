package de.belretro.mcdisplays.content;

import java.util.List;

/** What a display wall shows: a title and pages of Markdown. */
public record DisplayDocument(String title, List<String> pages) {

    /** Markdown's hard line break: two spaces before the newline. */
    public static final String LINE_BREAK = "  \n";

    /** One page on which each line stands on its own line; an empty line leaves a gap. */
    public static DisplayDocument message(String title, String... lines) {
        // All lines are joined into one single page; with no lines that page is the empty string.
        return new DisplayDocument(title, List.of(String.join(LINE_BREAK, lines)));
    }
}
