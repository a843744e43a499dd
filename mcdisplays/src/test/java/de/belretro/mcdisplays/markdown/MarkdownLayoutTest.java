/*
 * Checks MarkdownLayout.layout, which turns a title and markdown into pages of positioned ops for
 * a wall sized in blocks of 112 px. Pages are checked for their index and total, the title first,
 * the footer last and every line kept inside the content width. Other tests check table border
 * positions, that a heading moves to the next page with the line after it, and the y positions
 * that line breaks give. The parse cache is checked to hand back the same list for equal text.
 */
package de.belretro.mcdisplays.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MarkdownLayoutTest {
    /**
     * One metrics instance serves both the layout and the width checks, so the measured widths
     * agree.
     */
    private static final TextMetrics METRICS = TextMetrics.Holder.get();

    @Test
    void laysTheDocumentOutWithTitleOnWallsOfSeveralSizes() {
        // Each pair is {width, height} in blocks, and each wall size must split DOC over more than
        // one page.
        for (int[] wall : new int[][] {{2, 1}, {3, 2}, {8, 8}}) {
            List<LayoutPage> pages = MarkdownLayout.layout("My Title", MarkdownParserTest.DOC, wall[0], wall[1], METRICS);
            assertTrue(pages.size() > 1);
            StringBuilder texts = new StringBuilder();
            int media = 0;
            for (LayoutPage page : pages) {
                assertEquals(pages.indexOf(page), page.index());
                assertEquals(pages.size(), page.total());
                List<LayoutPage.Op> ops = page.ops();
                // The first op is the title and the last is the footer; for example, the second of
                // three pages ends with "< 2/3 >".
                assertEquals("My Title", ((LayoutPage.TextOp) ops.get(0)).text);
                assertEquals("< " + (page.index() + 1) + "/" + pages.size() + " >",
                        ((LayoutPage.TextOp) ops.get(ops.size() - 1)).text);
                for (LayoutPage.Op op : ops.subList(1, ops.size() - 1)) {
                    // Only the ops between the title and the footer are inspected, and the 0.01f
                    // in the width check absorbs float rounding.
                    if (op instanceof LayoutPage.TextOp text) {
                        // Every line ends within the content width: the page less its 6 px margin.
                        assertTrue(text.x + METRICS.width(text.text, text.flags) * text.scale <= wall[0] * 112 - 6 + 0.01f);
                        // Writing the flags before each text lets one contains check prove the
                        // table's order and that header cells carry flags 1 while body cells carry
                        // 0.
                        texts.append(text.flags).append(text.text).append('|');
                    } else if (!(op instanceof LayoutPage.RectOp)) {
                        media++;
                    }
                }
            }
            assertTrue(texts.toString().contains("1Left|1Centre|1Right|0a|0b|0c|"), texts::toString);
            assertEquals(3, media);
        }
        String video = "<video src=\"https://v.example/a.mp4\" cinema>";
        // A document that is only a cinema video tag gives one page with no title or footer, and
        // its single VideoOp covers the whole 336 by 224 px (3 × 112 by 2 × 112).
        assertEquals(List.of(new LayoutPage(List.of(new LayoutPage.VideoOp("https://v.example/a.mp4", "Video", 100, 32,
                        false, true, false, 0f, 0f, 336f, 224f)), 0, 1, 336, 224)),
                MarkdownLayout.layout("My Title", video, 3, 2, METRICS));
    }

    /**
     * Each row gives the header cell texts and the expected x of the middle 1 px border.
     */
    @ParameterizedTest
    @CsvSource({"a a, aat, 56", "aa aa aa aa, aa aa, 71", "aaaaaaa aa, aaaaaaa, 56"})
    void tableColumnsShareTheWidthByNaturalAndMinimalWidths(String left, String right, float divider) {
        // A one block wall is 100 px wide inside its margins; the header row is bold (7 px a glyph).
        List<Float> xs = new ArrayList<>();
        for (LayoutPage.Op op : MarkdownLayout.layout("", "|" + left + "|" + right + "|\n|-|-|", 1, 1, METRICS).get(0).ops()) {
            // The 1 px wide rects are the vertical borders, so the outer ones sit at 6 and 105 on
            // a 112 px wall.
            if (op instanceof LayoutPage.RectOp rect && rect.width() == 1f) {
                xs.add(rect.x());
            }
        }
        assertEquals(List.of(6f, divider, 105f), xs);
    }

    @Test
    void headingMovesToTheNextPageWithTheLineAfterIt() {
        String markdown = "p1\n\np2\n\np3\n\np4\n\n# H\n\nafter\n\np5\n\np6\n\np7";
        // With an empty title no title op is emitted, so the first page's texts start at p1.
        List<LayoutPage> pages = MarkdownLayout.layout("", markdown, 1, 1, METRICS);
        // p1 to p4 fill the first page, and H moves to the second page with "after" rather than
        // staying alone at the bottom of the first.
        assertEquals(List.of("p1", "p2", "p3", "p4", "< 1/2 >"), texts(pages.get(0)));
        assertEquals(List.of("H", "after"), texts(pages.get(1)).subList(0, 2));
    }

    @Test
    void hardBreaksStartLinesAndSoftBreaksAreSpaces() {
        List<String> lines = new ArrayList<>();
        for (LayoutPage.Op op : MarkdownLayout.layout("", "one  \ntwo\nthree<br><br>four", 3, 1, METRICS).get(0).ops()) {
            // Every op is cast to TextOp because a single-page layout gets no footer and the empty
            // title gets no title op.
            LayoutPage.TextOp text = (LayoutPage.TextOp) op;
            lines.add(text.y + " " + text.text);
        }
        // Lines start at y 6 and step by 10. "one  " ends in a hard break, the soft break joins
        // "two three", and the second <br> leaves an empty line at 26, so "four" lands at 36.
        assertEquals(List.of("6.0 one", "16.0 two three", "36.0 four"), lines);
    }

    @Test
    void parseCacheHandsOutTheSameList() {
        // new String forces a separate object with equal content, so assertSame proves the cache
        // matches on content and returns the identical list.
        assertSame(MarkdownLayout.parse("# Cached"), MarkdownLayout.parse(new String("# Cached")));
    }

    private static List<String> texts(LayoutPage page) {
        List<String> texts = new ArrayList<>();
        for (LayoutPage.Op op : page.ops()) {
            if (op instanceof LayoutPage.TextOp text) {
                texts.add(text.text);
            }
        }
        return texts;
    }
}
