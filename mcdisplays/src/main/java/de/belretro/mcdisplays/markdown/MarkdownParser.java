/*
 * Turns markdown text into a flat list of Block values for layout. The static parse runs the
 * commonmark parser with the tables, strikethrough and task-list extensions, then walks the tree
 * once, appending blocks in document order. walk, addList, walkSingle and addHtml call into each
 * other, carrying quote depth, list indent and an optional forced alignment. Inline content of
 * headings, paragraphs and table cells becomes styled spans through InlineState, which also reads
 * bracketed color tags. Alignment taken from HTML blocks lives in an instance field, so it carries
 * over to later blocks until an HTML block with a closing tag resets it.
 */
package de.belretro.mcdisplays.markdown;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableRow;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.ext.task.list.items.TaskListItemMarker;
import org.commonmark.ext.task.list.items.TaskListItemsExtension;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;

public final class MarkdownParser {
    /**
     * Built once and shared; parse creates a new MarkdownParser for each call, so each call gets
     * its own blocks list and htmlAlign.
     */
    private static final Parser PARSER = Parser.builder()
            .extensions(List.of(TablesExtension.create(), StrikethroughExtension.create(),
                    TaskListItemsExtension.create()))
            .build();

    /** Bracketed tags, classified as color tags by MarkdownColors. */
    private static final Pattern COLOR_TAG = Pattern.compile("\\[([^\\[\\]\\n]{1,40})]");
    /**
     * Group 1 is the tag name and group 2 the rest of the opening tag, which addHtml searches for
     * an align attribute.
     */
    private static final Pattern HTML_OPEN = Pattern.compile("<\\s*(center|div|p|h[1-6])\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_CLOSE = Pattern.compile("</\\s*(center|div|p|h[1-6])\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ALIGN = Pattern.compile("align\\s*=\\s*[\"']?(left|center|right)", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_IMG = Pattern.compile("<\\s*img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_VIDEO = Pattern.compile("<\\s*video\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Only a quoted value matches, so an img or video tag with an unquoted src produces no block.
     */
    private static final Pattern HTML_ATTR_SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ATTR_ALT = Pattern.compile("alt\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ATTR_TITLE = Pattern.compile("title\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * Volume and distance accept digits only, quoted or not; anything else leaves the defaults
     * that addHtml falls back to.
     */
    private static final Pattern HTML_ATTR_VOLUME = Pattern.compile("volume\\s*=\\s*[\"']?(\\d+)[\"']?", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ATTR_DISTANCE = Pattern.compile("distance\\s*=\\s*[\"']?(\\d+)[\"']?", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ATTR_AUDIO = Pattern.compile("audio\\s*=\\s*[\"']?([a-zA-Z0-9_-]+)[\"']?", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the word anywhere in the tag text, so a bare loop attribute turns looping on.
     */
    private static final Pattern HTML_ATTR_LOOP = Pattern.compile("\\bloop\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_ATTR_CINEMA = Pattern.compile("\\b(cinema|fullscreen)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_BR = Pattern.compile("<\\s*br\\s*/?\\s*>", Pattern.CASE_INSENSITIVE);
    /**
     * Pushed for link text only when no color tag is active, so an explicit color wins over it.
     */
    private static final int LINK_COLOR = 0x55AAFF;

    /**
     * Filled in document order by the add methods and copied out by parse.
     */
    private final List<Block> blocks = new ArrayList<>();
    /** Alignment set by a {@code <center>}/{@code <div align>} block. */
    private Block.Align htmlAlign = Block.Align.LEFT;

    private MarkdownParser() {
    }

    /** Parses markdown into blocks; HTML blocks are converted best-effort. */
    public static List<Block> parse(String markdown) {
        MarkdownParser parser = new MarkdownParser();
        // Null input is parsed as empty text, which yields an empty list.
        parser.walk(PARSER.parse(markdown == null ? "" : markdown), 0, 0, null);
        // Returns an unmodifiable copy, so callers cannot change the parser's list.
        return List.copyOf(parser.blocks);
    }

    /** True for links that should be treated as video sources by URL shape alone. */
    public static boolean isVideoUrl(String url) {
        if (url == null || url.isBlank()) {
            return false;
        }
        String u = url.toLowerCase(Locale.ROOT).trim();
        return u.contains("youtube.com/") || u.contains("youtu.be/") || u.contains("twitch.tv/")
                || u.endsWith(".mp4") || u.endsWith(".webm") || u.endsWith(".m3u8")
                || u.endsWith(".mov") || u.endsWith(".mkv") || u.endsWith(".ogg")
                || u.endsWith(".ogv") || u.endsWith(".mpd");
    }

    private Block.Align currentAlign(Block.Align forced) {
        // A forced alignment passed by the caller wins over the one left by the last HTML block.
        return forced != null ? forced : htmlAlign;
    }

    /**
     * Handles each child of parent in order; block quotes recurse with quoteDepth one higher, and
     * node types not listed here add no block. Code blocks and tables do not take indent, and
     * tables and rules do not take quoteDepth either.
     */
    private void walk(Node parent, int quoteDepth, int indent, Block.Align forcedAlign) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
            if (node instanceof Heading heading) {
                blocks.add(new Block.Text(heading.getLevel(), inlines(heading), currentAlign(forcedAlign),
                        indent, "", quoteDepth, false));
            } else if (node instanceof Paragraph paragraph) {
                addParagraph(paragraph, quoteDepth, indent, forcedAlign, "", false);
            } else if (node instanceof BulletList || node instanceof OrderedList) {
                addList((ListBlock) node, quoteDepth, indent, forcedAlign);
            } else if (node instanceof BlockQuote) {
                walk(node, quoteDepth + 1, indent, forcedAlign);
            } else if (node instanceof FencedCodeBlock fenced) {
                blocks.add(new Block.Code(codeLines(fenced.getLiteral()), quoteDepth));
            } else if (node instanceof IndentedCodeBlock indented) {
                blocks.add(new Block.Code(codeLines(indented.getLiteral()), quoteDepth));
            } else if (node instanceof ThematicBreak) {
                blocks.add(new Block.Rule());
            } else if (node instanceof TableBlock table) {
                addTable(table);
            } else if (node instanceof HtmlBlock html) {
                addHtml(html, quoteDepth, indent);
            }
        }
    }

    /**
     * marker is the bullet, number or task box drawn before the text, empty outside lists; tight
     * is true only for a marker-carrying paragraph of a tight list that is not the list's first
     * item.
     */
    private void addParagraph(Paragraph paragraph, int quoteDepth, int indent, Block.Align forcedAlign,
                              String marker, boolean tight) {
        Node only = paragraph.getFirstChild();
        // A paragraph holding one image and nothing else becomes a media block, but only at top
        // level; inside list items (indent above zero) it stays inline text.
        if (only instanceof Image image && only.getNext() == null && indent == 0) {
            String dest = image.getDestination();
            String alt = plainText(image);
            // An alt text of "video" forces a video even when isVideoUrl does not recognise the
            // URL; the title then falls back to "Video", as it does for blank alt text. The 100
            // and 32 match the volume and distance defaults in addHtml, and the last argument is
            // true when MediaPolicy rejects the host.
            if (isVideoUrl(dest) || "video".equalsIgnoreCase(alt)) {
                blocks.add(new Block.Video(dest, alt.isBlank() || "video".equalsIgnoreCase(alt) ? "Video" : alt,
                        100, 32, true, false, !MediaPolicy.isAllowed(dest)));
            } else {
                blocks.add(new Block.Image(dest, alt, !MediaPolicy.isAllowed(dest)));
            }
            return;
        }
        if (indent == 0) {
            // Uses the plain text of the whole paragraph, so a video link alone on its line
            // becomes a video block, while any surrounding words keep it as ordinary text.
            String rawText = plainText(paragraph).trim();
            if ((rawText.startsWith("http://") || rawText.startsWith("https://")) && isVideoUrl(rawText)) {
                blocks.add(new Block.Video(rawText, "Video", 100, 32, true, false, !MediaPolicy.isAllowed(rawText)));
                return;
            }
        }
        blocks.add(new Block.Text(0, inlines(paragraph), currentAlign(forcedAlign),
                indent, marker, quoteDepth, tight));
    }

    private void addList(ListBlock list, int quoteDepth, int indent, Block.Align forcedAlign) {
        // Ordered items count up from the list's start number, or from 1 when none is given: a
        // list starting "3." yields markers 3., 4., 5.
        int number = list instanceof OrderedList ordered && ordered.getMarkerStartNumber() != null
                ? ordered.getMarkerStartNumber() : 1;
        boolean first = true;
        // Stops at the first child that is not a ListItem.
        for (Node item = list.getFirstChild(); item instanceof ListItem; item = item.getNext()) {
            String marker = list instanceof OrderedList ? number++ + "." : "•";
            Node child = item.getFirstChild();
            // This first pass only finds a task marker, which replaces the bullet or number with
            // [x] or [ ]; the second pass emits the content and skips that marker node.
            while (child != null) {
                if (child instanceof TaskListItemMarker taskMarker) {
                    marker = taskMarker.isChecked() ? "[x]" : "[ ]";
                    break;
                }
                child = child.getNext();
            }
            // The marker goes on the item's first paragraph. A nested list leaves it pending, so
            // for an item that starts with a nested list the marker lands on a later paragraph or
            // on the placeholder below.
            boolean markerPending = true;
            child = item.getFirstChild();
            while (child != null) {
                if (child instanceof TaskListItemMarker) {
                    child = child.getNext();
                    continue;
                }
                if (child instanceof Paragraph paragraph) {
                    addParagraph(paragraph, quoteDepth, indent + 1, forcedAlign,
                            markerPending ? marker : "", list.isTight() && !first && markerPending);
                    markerPending = false;
                } else if (child instanceof BulletList || child instanceof OrderedList) {
                    addList((ListBlock) child, quoteDepth, indent + 1, forcedAlign);
                } else {
                    // The marker is not passed here, so an item whose first block is, for example,
                    // a code block shows no marker.
                    walkSingle(child, quoteDepth, indent + 1, forcedAlign);
                    markerPending = false;
                }
                child = child.getNext();
            }
            // An item with no content, such as "- " on its own line, still gets a line with one
            // empty span so its marker is drawn.
            if (markerPending) {
                blocks.add(new Block.Text(0, List.of(new Block.Span("", -1, 0)), currentAlign(forcedAlign),
                        indent + 1, marker, quoteDepth, false));
            }
            first = false;
        }
    }

    /**
     * Handles block children of a list item other than paragraphs and lists; any type not matched
     * here, such as an HTML block, adds nothing.
     */
    private void walkSingle(Node child, int quoteDepth, int indent, Block.Align forcedAlign) {
        if (child instanceof FencedCodeBlock fenced) {
            blocks.add(new Block.Code(codeLines(fenced.getLiteral()), quoteDepth));
        } else if (child instanceof IndentedCodeBlock indented) {
            blocks.add(new Block.Code(codeLines(indented.getLiteral()), quoteDepth));
        } else if (child instanceof BlockQuote) {
            walk(child, quoteDepth + 1, indent, forcedAlign);
        } else if (child instanceof Heading heading) {
            blocks.add(new Block.Text(heading.getLevel(), inlines(heading), currentAlign(forcedAlign),
                    indent, "", quoteDepth, false));
        } else if (child instanceof TableBlock table) {
            addTable(table);
        } else if (child instanceof ThematicBreak) {
            blocks.add(new Block.Rule());
        }
    }

    /**
     * Collects every row of head and body into one grid of cell spans. A column's alignment comes
     * from its first cell with a center or right alignment, else LEFT; a column whose delimiter is
     * :-: becomes CENTER. header is true when any row came from the table head.
     */
    private void addTable(TableBlock table) {
        List<List<List<Block.Span>>> rows = new ArrayList<>();
        List<Block.Align> aligns = new ArrayList<>();
        boolean header = false;
        for (Node section = table.getFirstChild(); section != null; section = section.getNext()) {
            boolean isHead = section instanceof TableHead;
            Node rowNode = section.getFirstChild();
            while (rowNode instanceof TableRow) {
                List<List<Block.Span>> cells = new ArrayList<>();
                int column = 0;
                Node cellNode = rowNode.getFirstChild();
                while (cellNode instanceof TableCell cell) {
                    cells.add(inlines(cell));
                    if (aligns.size() <= column) {
                        aligns.add(toAlign(cell.getAlignment()));
                    } else if (aligns.get(column) == Block.Align.LEFT && cell.getAlignment() != null) {
                        aligns.set(column, toAlign(cell.getAlignment()));
                    }
                    column++;
                    cellNode = cellNode.getNext();
                }
                rows.add(cells);
                header |= isHead;
                rowNode = rowNode.getNext();
            }
        }
        // A table with no rows adds no block.
        if (!rows.isEmpty()) {
            blocks.add(new Block.Table(rows, aligns, header));
        }
    }

    private static Block.Align toAlign(TableCell.Alignment alignment) {
        // A cell with no alignment counts as LEFT.
        if (alignment == null) {
            return Block.Align.LEFT;
        }
        return switch (alignment) {
            case CENTER -> Block.Align.CENTER;
            case RIGHT -> Block.Align.RIGHT;
            default -> Block.Align.LEFT;
        };
    }

    /**
     * Works on the raw HTML text with regexes. Each img and video tag with a quoted src becomes
     * its own block first, all images before all videos whatever their order in the HTML. Then the
     * first opening center, div, p or h tag may set htmlAlign, the remaining text is stripped of
     * tags and parsed again as markdown, and a closing tag anywhere resets the alignment last, so
     * the block's own text is still laid out with it.
     */
    private void addHtml(HtmlBlock html, int quoteDepth, int indent) {
        String literal = html.getLiteral();
        Matcher image = HTML_IMG.matcher(literal);
        while (image.find()) {
            Matcher src = HTML_ATTR_SRC.matcher(image.group());
            if (src.find()) {
                Matcher alt = HTML_ATTR_ALT.matcher(image.group());
                blocks.add(new Block.Image(src.group(1), alt.find() ? alt.group(1) : "", !MediaPolicy.isAllowed(src.group(1))));
            }
        }
        Matcher video = HTML_VIDEO.matcher(literal);
        while (video.find()) {
            String tag = video.group();
            Matcher src = HTML_ATTR_SRC.matcher(tag);
            if (src.find()) {
                String url = src.group(1);
                Matcher title = HTML_ATTR_TITLE.matcher(tag);
                Matcher vol = HTML_ATTR_VOLUME.matcher(tag);
                Matcher dist = HTML_ATTR_DISTANCE.matcher(tag);
                Matcher audioMatch = HTML_ATTR_AUDIO.matcher(tag);
                boolean loop = HTML_ATTR_LOOP.matcher(tag).find();
                boolean cinema = HTML_ATTR_CINEMA.matcher(tag).find();
                // Volume and distance keep 100 and 32 when the attribute is missing or the digits
                // overflow an int, because parseInt then throws and the catch keeps the default;
                // values are not range-checked, so volume="250" gives 250.
                int volume = 100;
                if (vol.find()) {
                    try { volume = Integer.parseInt(vol.group(1)); } catch (Exception ignored) {}
                }
                int distance = 32;
                if (dist.find()) {
                    try { distance = Integer.parseInt(dist.group(1)); } catch (Exception ignored) {}
                }
                String titleStr = title.find() ? title.group(1) : "Video";
                // The audio source is "projector" when the tag has no audio attribute.
                String audioSource = audioMatch.find() ? audioMatch.group(1) : "projector";
                blocks.add(new Block.Video(url, titleStr, volume, distance, loop, cinema, !MediaPolicy.isAllowed(url), audioSource));
            }
        }
        Matcher open = HTML_OPEN.matcher(literal);
        // Only the first opening tag counts; a center tag sets CENTER, any other tag needs an
        // align value of left, center or right.
        if (open.find()) {
            String tag = open.group(1).toLowerCase(Locale.ROOT);
            Matcher align = HTML_ALIGN.matcher(open.group(2));
            if (tag.equals("center")) {
                htmlAlign = Block.Align.CENTER;
            } else if (align.find()) {
                htmlAlign = Block.Align.valueOf(align.group(1).toUpperCase(Locale.ROOT));
            }
        }
        // Media tags go first so their attributes are not left behind as text, then br becomes a
        // newline and every other tag is dropped. For <p align="right">Hi<br>there</p> this sets
        // RIGHT, parses "Hi\nthere" into a right-aligned paragraph, then the closing p resets to
        // LEFT.
        String cleaned = HTML_VIDEO.matcher(HTML_IMG.matcher(literal).replaceAll(""))
                .replaceAll("");
        String inner = HTML_BR.matcher(cleaned)
                .replaceAll("\n").replaceAll("(?s)<[^>]*>", "").trim();
        if (!inner.isBlank()) {
            // No forced alignment is passed, so the reparsed blocks take the htmlAlign just set.
            walk(PARSER.parse(inner), quoteDepth, indent, null);
        }
        if (HTML_CLOSE.matcher(literal).find()) {
            htmlAlign = Block.Align.LEFT;
        }
    }

    private static List<String> codeLines(String literal) {
        // Drops one trailing newline, then splits keeping empty pieces: "a\n\nb\n" gives [a, "",
        // b].
        String text = literal.endsWith("\n") ? literal.substring(0, literal.length() - 1) : literal;
        return List.of(text.split("\n", -1));
    }

    /**
     * Concatenates the literals of Text and Code nodes at any depth; line breaks and other leaf
     * nodes add nothing, so two lines joined by a soft break run together.
     */
    private static String plainText(Node node) {
        StringBuilder builder = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
            if (child instanceof Text text) {
                builder.append(text.getLiteral());
            } else if (child instanceof Code code) {
                builder.append(code.getLiteral());
            } else {
                builder.append(plainText(child));
            }
        }
        return builder.toString();
    }

    private static List<Block.Span> inlines(Node container) {
        // Each call uses a new state, so color tags and styles never carry from one block into the
        // next.
        InlineState state = new InlineState();
        state.visitChildren(container);
        state.flush();
        return state.finish();
    }

    /**
     * Collects spans for one container. Text literals build up in pending until a non-text node or
     * the end forces a flush; flags holds the style bits of the enclosing emphasis, strikethrough
     * and links; colors is a stack whose top is the current color, with -1 meaning none.
     */
    private static final class InlineState {
        private final List<Block.Span> spans = new ArrayList<>();
        private final Deque<Integer> colors = new ArrayDeque<>();
        private final StringBuilder pending = new StringBuilder();
        private int flags;

        int color() {
            return colors.isEmpty() ? -1 : colors.peek();
        }

        void emit(String text, int extraFlags) {
            // Empty strings add no span; a span takes the current color and style plus extraFlags,
            // such as CODE for inline code.
            if (!text.isEmpty()) {
                spans.add(new Block.Span(text, color(), flags | extraFlags));
            }
        }

        /** Splits pending text at color tags, applying color stack transitions. */
        void flush() {
            if (pending.length() == 0) {
                return;
            }
            String text = pending.toString();
            pending.setLength(0);
            Matcher matcher = COLOR_TAG.matcher(text);
            int last = 0;
            // For text "a[X]b", where MarkdownColors reads X as a color, this emits "a" in the old
            // color, pushes X's color and leaves "b" for the final emit. A result of -1 skips the
            // match, so the bracket text stays in the output; -2 pops one color and -3 clears them
            // all.
            while (matcher.find()) {
                int tag = MarkdownColors.classifyColorTag(matcher.group(1));
                if (tag == -1) {
                    continue;
                }
                emit(text.substring(last, matcher.start()), 0);
                last = matcher.end();
                if (tag == -2) {
                    // ArrayDeque.poll returns null on an empty stack, so an unmatched closing tag
                    // has no effect.
                    colors.poll();
                } else if (tag == -3) {
                    colors.clear();
                } else {
                    colors.push(tag);
                }
            }
            emit(text.substring(last), 0);
        }

        void visitChildren(Node parent) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
                // Consecutive Text literals are joined before tag matching, so a tag is still
                // found when it spans several Text nodes.
                if (node instanceof Text text) {
                    pending.append(text.getLiteral());
                    continue;
                }
                // Any other node first flushes pending text, so spans stay in document order and
                // carry the style that applied before this node.
                flush();
                if (node instanceof Code code) {
                    // Inline code bypasses pending, so brackets inside it are never read as color
                    // tags.
                    emit(code.getLiteral(), Block.Span.CODE);
                } else if (node instanceof Emphasis) {
                    withFlag(node, Block.Span.ITALIC);
                } else if (node instanceof StrongEmphasis) {
                    withFlag(node, Block.Span.BOLD);
                } else if (node instanceof Strikethrough) {
                    withFlag(node, Block.Span.STRIKE);
                } else if (node instanceof Link) {
                    // The link color is pushed only on an empty stack and then removed with
                    // removeLastOccurrence, which targets the bottom entry where it sits, so color
                    // tags opened inside the link text stay active after it.
                    boolean addColor = colors.isEmpty();
                    if (addColor) {
                        colors.push(LINK_COLOR);
                    }
                    withFlag(node, Block.Span.UNDERLINE);
                    if (addColor) {
                        colors.removeLastOccurrence(LINK_COLOR);
                    }
                } else if (node instanceof Image image) {
                    // Inline images appear as their alt text in brackets, emitted directly so the
                    // brackets are not taken as a color tag.
                    emit("[" + MarkdownParser.plainText(image) + "]", 0);
                } else if (node instanceof SoftLineBreak) {
                    emit(" ", 0);
                } else if (node instanceof HardLineBreak) {
                    // Line breaks are separate spans with no color or style, which finish never
                    // merges.
                    spans.add(new Block.Span(Block.Span.LINE_BREAK, -1, 0));
                } else if (node instanceof HtmlInline inline) {
                    // Inline HTML other than a whole br tag is dropped.
                    if (HTML_BR.matcher(inline.getLiteral()).matches()) {
                        spans.add(new Block.Span(Block.Span.LINE_BREAK, -1, 0));
                    }
                } else if (node instanceof TaskListItemMarker marker) {
                    emit(marker.isChecked() ? "[x] " : "[ ] ", 0);
                } else {
                    // Other container nodes: pass through so their children still get rendered.
                    visitChildren(node);
                    flush();
                }
            }
            flush();
        }

        /**
         * Saves and restores flags around the children, so nesting combines styles: bold inside
         * italic gets BOLD|ITALIC, and text after the bold goes back to ITALIC alone. The flush
         * runs before restoring so pending text gets the inner style.
         */
        private void withFlag(Node node, int flag) {
            int previous = flags;
            flags |= flag;
            visitChildren(node);
            flush();
            flags = previous;
        }

        /**
         * Joins neighbouring non-break spans with equal color and flags: "a" and "b", both bold
         * and uncolored, become "ab"; breaks always stay separate.
         */
        List<Block.Span> finish() {
            List<Block.Span> merged = new ArrayList<>();
            for (Block.Span span : spans) {
                if (!merged.isEmpty()) {
                    Block.Span previous = merged.get(merged.size() - 1);
                    if (!previous.isBreak() && !span.isBreak()
                            && previous.color() == span.color() && previous.flags() == span.flags()) {
                        merged.set(merged.size() - 1, new Block.Span(previous.text() + span.text(),
                                span.color(), span.flags()));
                        continue;
                    }
                }
                merged.add(span);
            }
            return merged;
        }
    }
}
