/*
 * Checks MarkdownParser.parse, which turns markdown into a list of Block records, against one rich
 * document and small inline cases. Helpers build the expected records. A span is text, colour and
 * flag bits, with -1 for no colour and 0 for no flags. MarkdownLayoutTest also lays out DOC.
 */
package de.belretro.mcdisplays.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MarkdownParserTest {
    /**
     * These are RGB values without alpha for gold and red colour tags and for links that are not
     * inside a colour.
     */
    static final int GOLD = 0xFFAA00, RED = 0xFF5555, LINK = 0x55AAFF;

    /**
     * DOC covers a heading, colour tags and inline formats, a task list, an ordered list starting
     * at 3, a quote, a fenced code block with a blank line, an aligned table, a rule, an image, a
     * bare video URL and a video tag.
     */
    static final String DOC = """
            # Title

            [gold]g[/] [gold]G [red]r[Reset] **b** *i* `c` ~~s~~ [l](https://x.org) [x] [note]

            - [x] done
            - [ ] open

            3. three
            4. four

            > quoted text that wraps on a narrow wall, of two blocks

            ```
            a

            b
            ```

            | Left | Centre | Right |
            |:--|:-:|--:|
            | a | b | c |

            ---

            ![alt](https://img.example/p.png)

            https://video.example/v.mp4

            <video src="https://video.example/c.webm" title="Film" volume="40" distance="20" audio="screen" cinema loop>
            """;

    static Block.Span span(String text, int color, int flags) {
        return new Block.Span(text, color, flags);
    }

    /**
     * This helper fixes the first field at 0 and the alignment at LEFT, so headings are written
     * out in full.
     */
    static Block.Text text(int indent, String marker, int quoteDepth, boolean tight, Block.Span... spans) {
        return new Block.Text(0, List.of(spans), Block.Align.LEFT, indent, marker, quoteDepth, tight);
    }

    /**
     * Each cell becomes one span with no colour and no flags.
     */
    static List<List<Block.Span>> row(String... cells) {
        return List.of(cells).stream().map(cell -> List.of(span(cell, -1, 0))).toList();
    }

    @Test
    void parsesARichDocumentIntoBlocks() {
        // Expected results: "[Reset]" closes red, "[x] [note]" stays literal text, later list
        // items are tight while the first is not, ordered markers keep their source numbers, and
        // the tag's title, volume and distance give Film, 40 and 20.
        assertEquals(List.of(
                new Block.Text(1, List.of(span("Title", -1, 0)), Block.Align.LEFT, 0, "", 0, false),
                text(0, "", 0, false, span("g", GOLD, 0), span(" ", -1, 0), span("G ", GOLD, 0),
                        span("r", RED, 0), span(" ", -1, 0), span("b", -1, Block.Span.BOLD),
                        span(" ", -1, 0), span("i", -1, Block.Span.ITALIC), span(" ", -1, 0),
                        span("c", -1, Block.Span.CODE), span(" ", -1, 0), span("s", -1, Block.Span.STRIKE),
                        span(" ", -1, 0), span("l", LINK, Block.Span.UNDERLINE), span(" [x] [note]", -1, 0)),
                text(1, "[x]", 0, false, span("done", -1, 0)),
                text(1, "[ ]", 0, true, span("open", -1, 0)),
                text(1, "3.", 0, false, span("three", -1, 0)),
                text(1, "4.", 0, true, span("four", -1, 0)),
                text(0, "", 1, false, span("quoted text that wraps on a narrow wall, of two blocks", -1, 0)),
                new Block.Code(List.of("a", "", "b"), 0),
                new Block.Table(List.of(row("Left", "Centre", "Right"), row("a", "b", "c")),
                        List.of(Block.Align.LEFT, Block.Align.CENTER, Block.Align.RIGHT), true),
                new Block.Rule(),
                new Block.Image("https://img.example/p.png", "alt", false),
                new Block.Video("https://video.example/v.mp4", "Video", 100, 32, true, false, false),
                new Block.Video("https://video.example/c.webm", "Film", 40, 20, true, true, false, "screen")),
                MarkdownParser.parse(DOC));
    }

    @Test
    void closingTagReturnsToTheOuterColour() {
        // Tag names ignore case, and "[ / ]" with spaces closes like "[/]": red returns to gold,
        // gold returns to no colour, and the last "[/]" has nothing open, so it vanishes and d and
        // e merge into "de".
        assertEquals(List.of(span("a", GOLD, 0), span("b", RED, 0), span("c", GOLD, 0), span("de", -1, 0)),
                spans("[Gold]a[red]b[ / ]c[/]d[/]e"));
    }

    @Test
    void formatWithoutColourIsNoTag() {
        // bold is a format, not a colour, so "[bold]" stays in the text.
        assertEquals(List.of(span("[bold]x", -1, 0)), spans("[bold]x"));
    }

    @Test
    void linkInsideAColourKeepsThatColour() {
        // A link inside [red] keeps red and only adds the underline, while a link outside any
        // colour gets LINK.
        assertEquals(List.of(span("l", RED, Block.Span.UNDERLINE), span(" ", -1, 0),
                span("l", LINK, Block.Span.UNDERLINE)), spans("[red][l](https://x.org)[/] [l](https://x.org)"));
    }

    /**
     * The helper assumes the markdown parses to a Text block first.
     */
    private static List<Block.Span> spans(String markdown) {
        return ((Block.Text) MarkdownParser.parse(markdown).get(0)).spans();
    }
}
