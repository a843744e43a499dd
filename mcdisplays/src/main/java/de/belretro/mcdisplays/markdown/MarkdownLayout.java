package de.belretro.mcdisplays.markdown;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays Markdown blocks out into pages of pixel draw operations. The whole layout is done in
 * virtual pixels where {@link #PX_PER_BLOCK} virtual pixels equal one Minecraft block of screen
 * size.
 *
 * <p>Layout rules:
 *
 * <ul>
 *   <li>Text wraps at word boundaries to the content width; words wider than one line are broken
 *       character by character instead of producing overflow.
 *   <li>Headings get a scaled font (up to 1.6x) and stay on the page of the line that follows
 *       them.
 *   <li>Images keep their aspect ratio, are scaled to the content width (limited in height) and
 *       centered.
 *   <li>Videos become a 16:9 box; a single video block without title (or in cinema mode) fills the
 *       whole page.
 *   <li>Tables size their columns from the natural and minimal widths of their content, with
 *       per-cell word-boundary wrapping.
 * </ul>
 */
public final class MarkdownLayout {

  /** Virtual pixels per Minecraft block. */
  public static final int PX_PER_BLOCK = 112;

  /** Inner margin in virtual pixels. */
  private static final int MARGIN = 6;

  /** Indentation step per quote depth level in virtual pixels. */
  private static final float QUOTE_STEP = 7f;

  /** Indentation step for list nesting in virtual pixels. */
  private static final float INDENT_STEP = 10f;

  /** Horizontal padding inside table cells. */
  private static final float TABLE_PAD = 3f;

  private static final int COLOR_TEXT = 0xF3F3F3;
  private static final int COLOR_TITLE = 0xF6D58B;
  private static final int COLOR_HEADING_LOW = 0xE4EEF7;
  private static final int COLOR_QUOTE = 0xB8C2CC;
  private static final int COLOR_CODE = 0xA8E6A1;
  private static final int COLOR_FOOTER = 0x9CB5C8;

  /** Font scale per heading level (index 1-6); body text uses scale 1. */
  private static final float[] HEADING_SCALE = {1f, 1.6f, 1.35f, 1.15f, 1f, 1f, 1f};

  private static final int PARSE_CACHE_LIMIT = 48;

  @SuppressWarnings("serial")
  private static final Map<String, List<Block>> PARSE_CACHE =
      new LinkedHashMap<String, List<Block>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<Block>> eldest) {
          // Access order plus this check makes the map an LRU cache: inserting the 49th entry
          // evicts the entry used least recently.
          return size() > PARSE_CACHE_LIMIT;
        }
      };

  private MarkdownLayout() {}

  /** Joins source pages into one document separated by blank lines. */
  public static String join(List<String> pages) {
    return String.join("\n\n", pages);
  }

  /**
   * Parses markdown into blocks. Results are cached (LRU) so pages that are navigated back and
   * forth do not have to be re-parsed.
   */
  public static List<Block> parse(String markdown) {
    // The cache is an access-ordered LinkedHashMap, which is not thread-safe and changes its order
    // even on get, so lookups and inserts have to share one lock.
    synchronized (PARSE_CACHE) {
      List<Block> cached = PARSE_CACHE.get(markdown);
      if (cached == null) {
        // The cached block list is handed out to every caller with equal markdown, so callers must
        // not modify it.
        cached = MarkdownParser.parse(markdown);
        PARSE_CACHE.put(markdown, cached);
      }
      return cached;
    }
  }

  /** Lays a markdown document out as pages with a title bar and page numbers. */
  public static List<LayoutPage> layout(
      String title, List<String> sourcePages, int blocksWide, int blocksHigh, TextMetrics metrics) {
    return layout(title, join(sourcePages), blocksWide, blocksHigh, metrics);
  }

  /** Lays a markdown document out as pages with a title bar and page numbers. */
  public static List<LayoutPage> layout(
      String title, String markdown, int blocksWide, int blocksHigh, TextMetrics metrics) {
    // Both screen sides are clamped to at least one block, so a zero or negative size still yields
    // a page at least 112 virtual pixels wide and high.
    Engine engine = new Engine(metrics, Math.max(1, blocksWide) * PX_PER_BLOCK,
        Math.max(1, blocksHigh) * PX_PER_BLOCK);
    // A null title becomes the empty string, which later removes the title bar and frees its
    // height for the body.
    return engine.run(title == null ? "" : title.strip(), parse(markdown));
  }

  /** A vertical unit: the operations plus the vertical flow information used by pagination. */
  private record Box(float spaceBefore, float height, boolean keepWithNext,
      List<LayoutPage.Op> ops) {}

  /** A box placed at a vertical flow offset within the page body. */
  private record Placed(Box box, float y) {}

  /** A colored, styled piece of text on one line (width already includes the font scale). */
  private record Run(String text, int color, int flags, float width) {}

  /** One wrapped line; {@link #width} is the summed run width (not counting trailing spaces). */
  private record Line(List<Run> runs, float width) {}

  private static final class Engine {

    private final TextMetrics metrics;
    private final int pageWidth;
    private final int pageHeight;
    private final float contentWidth;
    private final float lineHeight;

    Engine(TextMetrics metrics, int pageWidth, int pageHeight) {
      this.metrics = metrics;
      this.pageWidth = pageWidth;
      this.pageHeight = pageHeight;
      this.contentWidth = pageWidth - 2f * MARGIN;
      this.lineHeight = metrics.lineHeight() + 1f;
    }

    List<LayoutPage> run(String title, List<Block> blocks) {
      // A video scene is a single block that fills the whole screen (cinema mode, or a video
      // page without title bar): it gets a dedicated full page instead of being flowed with
      // heading/margin handling.
      if (blocks.size() == 1
          && blocks.get(0) instanceof Block.Video video
          && (video.cinema() || title.isEmpty() || "none".equalsIgnoreCase(title))) {
        List<LayoutPage.Op> ops =
            List.of(
                new LayoutPage.VideoOp(
                    video.url(), video.title(), video.volume(), video.distance(), video.loop(), true,
                    video.blocked(), video.audioSource(), 0f, 0f, pageWidth, pageHeight));
        return List.of(new LayoutPage(ops, 0, 1, pageWidth, pageHeight));
      }
      List<Box> boxes = new ArrayList<>();
      for (Block block : blocks) {
        boxes.addAll(layoutBlock(block));
      }
      // The title bar takes one text line plus a margin; without a title it takes no height.
      float headerHeight = title.isEmpty() ? 0f : metrics.lineHeight() + MARGIN;
      float footerHeight = metrics.lineHeight() + 4f;
      // Example: a 2-block-high screen gives 224 px; minus 12 px of margins and a header of, say,
      // 9 + 6 px, the body is 197 px.
      float bodyHeight = pageHeight - 2 * MARGIN - headerHeight;

      // Paginate without the footer first; only when that needs more than one page is room for
      // the page indicator reserved.
      List<List<Placed>> pages = paginate(boxes, bodyHeight);
      // Reserving the footer can push content onto more pages but never onto fewer, so the second
      // pass keeps more than one page and the indicator is always needed there.
      if (pages.size() > 1) {
        pages = paginate(boxes, bodyHeight - footerHeight);
      }

      List<LayoutPage> result = new ArrayList<>(pages.size());
      for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
        List<LayoutPage.Op> ops = new ArrayList<>();
        if (!title.isEmpty()) {
          // The title is truncated with the bold flag, the same flag used to measure and draw it,
          // so the centering below matches the drawn width.
          String shown = truncate(title, contentWidth, Block.Span.BOLD);
          float titleWidth = metrics.width(shown, Block.Span.BOLD);
          ops.add(new LayoutPage.TextOp(
              shown, Block.Span.BOLD, COLOR_TITLE, MARGIN + (contentWidth - titleWidth) / 2f,
              MARGIN, 1f));
          ops.add(new LayoutPage.RectOp(MARGIN, MARGIN + metrics.lineHeight() + 2f, contentWidth, 1f,
              0x88f6d58b));
        }
        float bodyTop = MARGIN + headerHeight;
        for (Placed placed : pages.get(pageIndex)) {
          float dx = MARGIN;
          float dy = bodyTop + placed.y();
          // Box ops are laid out relative to the box origin; each one is shifted to the page
          // margin and its flow offset here, and op types not listed are dropped.
          for (LayoutPage.Op op : placed.box().ops()) {
            if (op instanceof LayoutPage.TextOp text) {
              ops.add(text.moved(dx, dy));
            } else if (op instanceof LayoutPage.RectOp rect) {
              ops.add(rect.moved(dx, dy));
            } else if (op instanceof LayoutPage.ImageOp img) {
              ops.add(img.moved(dx, dy));
            } else if (op instanceof LayoutPage.VideoOp vid) {
              ops.add(vid.moved(dx, dy));
            }
          }
        }
        // The "< i/n >" page indicator is only shown when there is more than one page.
        if (pages.size() > 1) {
          String label = "< " + (pageIndex + 1) + "/" + pages.size() + " >";
          float labelWidth = metrics.width(label, 0);
          ops.add(new LayoutPage.TextOp(label, 0, COLOR_FOOTER,
              MARGIN + (contentWidth - labelWidth) / 2f, pageHeight - MARGIN - metrics.lineHeight(),
              1f));
        }
        result.add(new LayoutPage(List.copyOf(ops), pageIndex, pages.size(), pageWidth, pageHeight));
      }
      return result;
    }

    /**
     * Distributes the boxes over pages. A box marked keep-with-next only stays on the page if the
     * following box fits as well; an empty page always takes the next element (protects against
     * elements larger than a page).
     */
    private List<List<Placed>> paginate(List<Box> boxes, float bodyHeight) {
      List<List<Placed>> pages = new ArrayList<>();
      List<Placed> current = new ArrayList<>();
      float y = 0;
      for (int index = 0; index < boxes.size(); index++) {
        Box box = boxes.get(index);
        // Space before a box is dropped at the top of a page, so a page never begins with a gap.
        float before = current.isEmpty() ? 0 : box.spaceBefore();
        float needed = before + box.height;
        // A keep-with-next box is measured together with its successor, so a heading moves to the
        // next page when the line after it would not fit.
        if (box.keepWithNext && index + 1 < boxes.size()) {
          Box next = boxes.get(index + 1);
          needed += next.spaceBefore() + next.height;
        }
        // The check only applies to a non-empty page; a box taller than the body is still placed
        // alone on a fresh page instead of looping forever.
        if (!current.isEmpty() && y + needed > bodyHeight) {
          pages.add(current);
          current = new ArrayList<>();
          y = 0;
          before = 0;
        }
        y += before;
        current.add(new Placed(box, y));
        y += box.height;
      }
      // Empty input still yields exactly one (empty) page, so callers always get at least one
      // page.
      if (!current.isEmpty() || pages.isEmpty()) {
        pages.add(current);
      }
      return pages;
    }

    private List<Box> layoutBlock(Block block) {
      if (block instanceof Block.Text text) {
        return layoutText(text);
      }
      if (block instanceof Block.Code code) {
        return layoutCode(code);
      }
      if (block instanceof Block.Table table) {
        return layoutTable(table);
      }
      if (block instanceof Block.Rule) {
        return List.of(new Box(4f, 5f, false,
            List.of(new LayoutPage.RectOp(0, 2f, contentWidth, 1f, 0x66ffffff))));
      }
      if (block instanceof Block.Image image) {
        return layoutImage(image);
      }
      if (block instanceof Block.Video video) {
        return layoutVideo(video);
      }
      return List.of();
    }

    private List<Box> layoutText(Block.Text block) {
      // The level is clamped to 0..6 so it always indexes HEADING_SCALE; 0 is body text.
      int level = Math.min(Math.max(block.level(), 0), 6);
      float scale = HEADING_SCALE[level];
      int baseFlags = level > 0 ? Block.Span.BOLD : 0;
      int color = level == 0
          ? (block.quoteDepth() > 0 ? COLOR_QUOTE : COLOR_TEXT)
          : (level <= 2 ? COLOR_TITLE : COLOR_HEADING_LOW);
      float textStart = QUOTE_STEP * block.quoteDepth() + INDENT_STEP * block.indent();
      // Deep nesting could make the width zero or negative, so at least 8 px are kept for text.
      float available = Math.max(8f, contentWidth - textStart);
      List<Line> lines = wrap(block.spans(), available, scale, color, baseFlags);
      float height = lineHeight * scale;
      // Heading gaps grow with the scale: level 1 gets round(5 * 1.6) = 8 px, level 2 gets
      // round(6.75) = 7 px.
      float gap = level > 0 ? Math.round(5f * scale) : (block.tight() ? 1f : 4f);

      // An empty list item still needs its marker and quote bars, so it becomes one line-high box.
      if (lines.isEmpty()) {
        if (!block.marker().isEmpty()) {
          List<LayoutPage.Op> ops = new ArrayList<>();
          float markerWidth = metrics.width(block.marker(), 0);
          ops.add(new LayoutPage.TextOp(
              block.marker(), 0, COLOR_TITLE, textStart - TABLE_PAD - markerWidth, 0, 1f));
          for (int depth = 0; depth < block.quoteDepth(); depth++) {
            ops.add(new LayoutPage.RectOp(QUOTE_STEP * depth + 1f, 0, 2f, height, 0x88f6d58b));
          }
          return List.of(new Box(gap, height, false, ops));
        }
        return List.of();
      }
      List<Box> boxes = new ArrayList<>(lines.size());
      for (int index = 0; index < lines.size(); index++) {
        Line line = lines.get(index);
        List<LayoutPage.Op> ops = new ArrayList<>();
        float x = textStart + alignOffset(block.align(), available, line.width);
        for (Run run : line.runs) {
          ops.add(new LayoutPage.TextOp(run.text, run.flags, run.color, x, 0, scale));
          x += run.width;
        }
        if (index == 0 && !block.marker().isEmpty()) {
          float markerWidth = metrics.width(block.marker(), 0);
          ops.add(new LayoutPage.TextOp(
              block.marker(), 0, COLOR_TITLE, textStart - TABLE_PAD - markerWidth, 0, 1f));
        }
        for (int depth = 0; depth < block.quoteDepth(); depth++) {
          ops.add(new LayoutPage.RectOp(QUOTE_STEP * depth + 1f, 0, 2f, height, 0x88f6d58b));
        }
        // Only the first line carries the paragraph gap; every heading line is kept with the next
        // box, so the last line of a heading stays with the following content.
        boxes.add(new Box(index == 0 ? gap : 0f, height, level > 0, ops));
      }
      return boxes;
    }

    private static float alignOffset(Block.Align align, float available, float width) {
      return switch (align) {
        // Lines wider than the available width are not shifted left of the text start.
        case CENTER -> Math.max(0f, (available - width) / 2f);
        case RIGHT -> Math.max(0f, available - width);
        default -> 0f;
      };
    }

    /**
     * Wraps styled spans into lines of at most {@code available} virtual pixels at the given font
     * scale. Words are placed as a whole where possible; a word wider than a line is broken
     * character by character.
     */
    private List<Line> wrap(List<Block.Span> spans, float available, float scale, int defaultColor,
        int baseFlags) {
      LineBuilder builder = new LineBuilder(available);
      boolean pendingSpace = false;
      int spaceFlags = 0;
      int spaceColor = defaultColor;
      for (Block.Span span : spans) {
        if (span.isBreak()) {
          // An explicit break always starts a line, even an empty one, so consecutive breaks
          // produce blank lines.
          builder.newLine(true);
          pendingSpace = false;
          continue;
        }
        int flags = span.flags() | baseFlags;
        int color = span.color() >= 0 ? span.color() : defaultColor;
        String text = span.text();
        int index = 0;
        while (index < text.length()) {
          int end = index;
          boolean whitespace = Character.isWhitespace(text.charAt(index));
          while (end < text.length() && Character.isWhitespace(text.charAt(end)) == whitespace) {
            end++;
          }
          String token = text.substring(index, end);
          index = end;
          if (whitespace) {
            // Whitespace at the start of a line is dropped; otherwise a single pending space
            // remembers the style of the whitespace that caused it.
            if (!builder.isEmpty()) {
              pendingSpace = true;
              spaceFlags = flags;
              spaceColor = color;
            }
            continue;
          }
          float wordWidth = metrics.width(token, flags) * scale;
          float spaceWidth = pendingSpace ? metrics.width(" ", spaceFlags) * scale : 0f;
          // When the word does not fit after the pending space, the space is dropped along with
          // the line break, so lines never end in a space.
          if (!builder.isEmpty() && builder.width + spaceWidth + wordWidth > available) {
            builder.newLine(false);
            pendingSpace = false;
            spaceWidth = 0f;
          }
          if (pendingSpace) {
            builder.append(" ", spaceColor, spaceFlags, spaceWidth);
            pendingSpace = false;
          }
          if (wordWidth <= available) {
            builder.append(token, color, flags, wordWidth);
          } else {
            // Word does not fit on a line at all: break it character by character.
            for (int charIndex = 0; charIndex < token.length(); charIndex++) {
              String glyph = token.substring(charIndex, charIndex + 1);
              float glyphWidth = metrics.width(glyph, flags) * scale;
              // Each piece of an overlong word still goes onto a non-empty line when it fits
              // there, so a long word may start mid-line.
              if (!builder.isEmpty() && builder.width + glyphWidth > available) {
                builder.newLine(false);
              }
              builder.append(glyph, color, flags, glyphWidth);
            }
          }
        }
      }
      return builder.finish();
    }

    private static final class LineBuilder {

      private final List<Line> lines = new ArrayList<>();
      private List<Run> runs = new ArrayList<>();
      float width;

      LineBuilder(float available) {}

      boolean isEmpty() {
        return runs.isEmpty();
      }

      void append(String text, int color, int flags, float runWidth) {
        if (!runs.isEmpty()) {
          Run last = runs.get(runs.size() - 1);
          // Adjacent pieces with the same style are merged into one run, so one line yields few
          // text ops.
          if (last.color == color && last.flags == flags) {
            runs.set(
                runs.size() - 1, new Run(last.text + text, color, flags, last.width + runWidth));
            width += runWidth;
            return;
          }
        }
        runs.add(new Run(text, color, flags, runWidth));
        width += runWidth;
      }

      void newLine(boolean allowEmpty) {
        // A soft break on an empty line adds nothing, which prevents blank lines from wrapping.
        if (!runs.isEmpty() || allowEmpty) {
          lines.add(new Line(List.copyOf(runs), width));
        }
        runs = new ArrayList<>();
        width = 0;
      }

      List<Line> finish() {
        if (!runs.isEmpty()) {
          newLine(false);
        }
        return lines;
      }
    }

    private List<Box> layoutCode(Block.Code block) {
      float left = QUOTE_STEP * block.quoteDepth();
      // An extra MARGIN is subtracted so code text keeps clear of the right edge of its
      // background.
      float available = Math.max(8f, contentWidth - left - MARGIN);
      List<String> rows = new ArrayList<>();
      for (String line : block.lines()) {
        String expanded = line.replace("\t", "    ");
        if (expanded.isEmpty()) {
          rows.add("");
          continue;
        }
        StringBuilder current = new StringBuilder();
        for (int index = 0; index < expanded.length(); index++) {
          current.append(expanded.charAt(index));
          // Code is measured with the code flag; the length check keeps at least one character per
          // row, so one very wide glyph still advances instead of looping.
          if (metrics.width(current.toString(), Block.Span.CODE) > available
              && current.length() > 1) {
            current.setLength(current.length() - 1);
            rows.add(current.toString());
            current.setLength(0);
            // The character that overflowed starts the next row.
            current.append(expanded.charAt(index));
          }
        }
        rows.add(current.toString());
      }
      List<Box> boxes = new ArrayList<>(rows.size());
      for (int index = 0; index < rows.size(); index++) {
        List<LayoutPage.Op> ops = new ArrayList<>();
        ops.add(new LayoutPage.RectOp(left, 0, contentWidth - left, lineHeight, 0x44000000));
        if (!rows.get(index).isEmpty()) {
          ops.add(new LayoutPage.TextOp(
              rows.get(index), Block.Span.CODE, COLOR_CODE, left + TABLE_PAD, 0, 1f));
        }
        boxes.add(new Box(index == 0 ? 4f : 0f, lineHeight, false, ops));
      }
      return boxes;
    }

    /**
     * Lays a table out: column widths are derived from the natural content width and the longest
     * word of each column. Cells wrap at word boundaries to the column width minus padding; the
     * header row is drawn bold on a faint background and kept together with the next row.
     */
    private List<Box> layoutTable(Block.Table table) {
      int columns = 0;
      for (List<List<Block.Span>> row : table.rows()) {
        columns = Math.max(columns, row.size());
      }
      if (columns == 0) {
        return List.of();
      }
      float[] natural = new float[columns];
      float[] minimal = new float[columns];
      for (int rowIndex = 0; rowIndex < table.rows().size(); rowIndex++) {
        int flags = table.header() && rowIndex == 0 ? Block.Span.BOLD : 0;
        List<List<Block.Span>> row = table.rows().get(rowIndex);
        for (int column = 0; column < row.size(); column++) {
          float total = 0;
          float longestWord = 0;
          for (Block.Span span : row.get(column)) {
            if (span.isBreak()) {
              continue;
            }
            total += metrics.width(span.text(), span.flags() | flags);
            // The longest word sets the minimal column width, so columns are narrowed only as far
            // as whole words still fit.
            for (String word : span.text().split("\\s+")) {
              longestWord = Math.max(longestWord, metrics.width(word, span.flags() | flags));
            }
          }
          natural[column] = Math.max(natural[column], total + 2 * TABLE_PAD);
          // Min with the total keeps a cell's minimum from exceeding its natural width.
          minimal[column] = Math.max(minimal[column], Math.min(longestWord, total) + 2 * TABLE_PAD);
        }
      }
      float[] widths = columnWidths(natural, minimal, contentWidth);
      float[] starts = new float[columns + 1];
      for (int column = 0; column < columns; column++) {
        starts[column + 1] = starts[column] + widths[column];
      }

      List<Box> boxes = new ArrayList<>();
      for (int rowIndex = 0; rowIndex < table.rows().size(); rowIndex++) {
        boolean headerRow = table.header() && rowIndex == 0;
        int flags = headerRow ? Block.Span.BOLD : 0;
        int color = headerRow ? COLOR_TITLE : COLOR_TEXT;
        List<List<Block.Span>> row = table.rows().get(rowIndex);
        List<List<Line>> cellLines = new ArrayList<>();
        // Starting at one line keeps an empty row one line high.
        int rowLines = 1;
        for (int column = 0; column < row.size(); column++) {
          List<Line> lines =
              wrap(row.get(column), widths[column] - 2 * TABLE_PAD, 1f, color, flags);
          cellLines.add(lines);
          rowLines = Math.max(rowLines, lines.size());
        }
        // Example: a cell that wraps to three lines with a line height of 10 gives a row of 3 * 10
        // + 4 = 34 px, leaving 2 px padding above and below the text.
        float rowHeight = rowLines * lineHeight + 4f;
        List<LayoutPage.Op> ops = new ArrayList<>();
        if (headerRow) {
          ops.add(new LayoutPage.RectOp(0, 0, contentWidth, rowHeight, 0x33ffffff));
        }
        for (int column = 0; column < row.size(); column++) {
          Block.Align align =
              column < table.aligns().size() ? table.aligns().get(column) : Block.Align.LEFT;
          float cellAvailable = widths[column] - 2 * TABLE_PAD;
          List<Line> lines = cellLines.get(column);
          for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            Line line = lines.get(lineIndex);
            float x = starts[column] + TABLE_PAD + alignOffset(align, cellAvailable, line.width);
            for (Run run : line.runs) {
              ops.add(new LayoutPage.TextOp(
                  run.text, run.flags, run.color, x, 2f + lineIndex * lineHeight, 1f));
              x += run.width;
            }
          }
        }
        // Grid lines: top rule on the first row, a rule under every row and all vertical dividers.
        int border = 0x55ffffff;
        if (rowIndex == 0) {
          ops.add(new LayoutPage.RectOp(0, 0, contentWidth, 1f, border));
        }
        ops.add(new LayoutPage.RectOp(0, rowHeight - 1f, contentWidth, 1f, border));
        for (int column = 0; column <= columns; column++) {
          // The last divider sits at the full width and is pulled in by one pixel so it stays
          // inside the content area.
          float x = Math.min(starts[column], contentWidth - 1f);
          ops.add(new LayoutPage.RectOp(x, 0, 1f, rowHeight, border));
        }
        boxes.add(new Box(rowIndex == 0 ? 4f : 0f, rowHeight, headerRow, ops));
      }
      return boxes;
    }

    /**
     * Column widths: if the natural widths fit, they are scaled proportionally to fill the width;
     * if even the minimal widths do not fit, the minimal widths are scaled down proportionally;
     * otherwise each column gets its minimum plus a share of the remaining space proportional to
     * its slack between natural and minimal width.
     */
    private static float[] columnWidths(float[] natural, float[] minimal, float available) {
      int columns = natural.length;
      float[] widths = new float[columns];
      float naturalTotal = 0;
      float minimalTotal = 0;
      for (int column = 0; column < columns; column++) {
        naturalTotal += natural[column];
        minimalTotal += minimal[column];
      }
      if (naturalTotal <= available) {
        for (int column = 0; column < columns; column++) {
          // Natural widths that fit are stretched: columns of 30 and 10 px across 200 px become
          // 150 and 50.
          widths[column] = (natural[column] / naturalTotal) * available;
        }
      } else if (minimalTotal >= available) {
        for (int column = 0; column < columns; column++) {
          widths[column] = (minimal[column] / minimalTotal) * available;
        }
      } else {
        // This branch is only reached when naturalTotal > available > minimalTotal, so slackTotal
        // is positive.
        float slackTotal = naturalTotal - minimalTotal;
        for (int column = 0; column < columns; column++) {
          // Example: minimal 20 and 20, natural 80 and 40, available 100: the spare 60 px is
          // shared 60:20, giving widths of 65 and 35.
          widths[column] = minimal[column]
              + (available - minimalTotal) * (natural[column] - minimal[column]) / slackTotal;
        }
      }
      return widths;
    }

    private List<Box> layoutImage(Block.Image image) {
      float available = contentWidth;
      float aspect = 1f;
      if (metrics != null) {
        float imageAspect = metrics.imageAspectRatio(image.url());
        // Ratios at or below 0.05, including zero or an unknown result, fall back to a square.
        if (imageAspect > 0.05f) {
          aspect = imageAspect;
        }
      }
      float targetWidth = available;
      float targetHeight = targetWidth / aspect;
      float maxHeight = Math.max(32f, pageHeight - 2f * MARGIN - 16f);
      // Tall images are capped in height to the page body minus 16 px (never below 32 px) and
      // narrowed to keep the aspect ratio.
      if (targetHeight > maxHeight) {
        targetHeight = maxHeight;
        targetWidth = targetHeight * aspect;
      }
      float x = Math.max(0f, (available - targetWidth) / 2f);
      List<LayoutPage.Op> ops = new ArrayList<>();
      ops.add(new LayoutPage.ImageOp(
          image.url(), image.alt(), image.blocked(), x, 0, targetWidth, targetHeight));
      return List.of(new Box(4f, targetHeight, false, ops));
    }

    private List<Box> layoutVideo(Block.Video video) {
      float available = contentWidth;
      float aspect = 16f / 9f;
      float targetWidth = available;
      float targetHeight = targetWidth / aspect;
      float maxHeight = Math.max(32f, pageHeight - 2f * MARGIN - 16f);
      // In cinema mode the video keeps the full content width even when it is taller than the
      // page.
      if (targetHeight > maxHeight && !video.cinema()) {
        targetHeight = maxHeight;
        targetWidth = targetHeight * aspect;
      }
      float x = Math.max(0f, (available - targetWidth) / 2f);
      List<LayoutPage.Op> ops = new ArrayList<>();
      ops.add(new LayoutPage.VideoOp(video.url(), video.title(), video.volume(), video.distance(),
          video.loop(), video.cinema(), video.blocked(), video.audioSource(), x, 0, targetWidth,
          targetHeight));
      return List.of(new Box(4f, targetHeight, false, ops));
    }

    private String truncate(String text, float maxWidth, int flags) {
      if (metrics.width(text, flags) <= maxWidth) {
        return text;
      }
      String result = text;
      // Characters are removed until the text plus ellipsis fits; at least one character is always
      // kept, so the result may still be too wide.
      while (result.length() > 1 && metrics.width(result + "...", flags) > maxWidth) {
        result = result.substring(0, result.length() - 1);
      }
      return result + "...";
    }
  }
}
