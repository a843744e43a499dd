/*
 * Reads the crafting CPUs of an Applied Energistics 2 network through reflection and turns them
 * into a paginated DisplayDocument for the CPU monitor item. extract reads the link and cache
 * stored on the item stack and resolves the linked dimension and block. If that chunk is loaded,
 * it gets the CPUs through resolveGrid and cpus. describeCpu turns each CPU into a CpuInfo, and
 * buildBlocks sorts them and puts a summary block first. paginate then packs the blocks into pages
 * of at most ten lines each. Fresh pages are written back to the stack only when they differ and
 * the 30-second interval has passed. Otherwise, when no live read is possible, the cached pages
 * are shown with a timestamp warning. countCpus reuses resolveGrid so the item can check a block
 * before linking it.
 */
package de.belretro.mcdisplays.content;

import de.belretro.mcdisplays.McDisplaysConfig;
import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.item.Ae2CpuMonitorItem;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Liest die Crafting-CPUs eines AE2-Netzwerks ohne harte AE2-Abhängigkeit. AE2 ist eine optionale
 * Laufzeitabhängigkeit, daher wird sie konsequent reflektiv angesprochen.
 */
public final class Ae2CpuMonitorExtractor {

    private static final String TITLE = "AE2 Crafting CPUs";
    /**
     * Soft page size for paginate. A block is never split, so a block longer than this still fills
     * one page by itself.
     */
    private static final int LINES_PER_PAGE = 10;
    /** Mindestabstand zwischen zwei Cache-Schreibungen, damit sich die Item-Components nicht ständig ändern. */
    private static final long CACHE_REFRESH_MILLIS = 30_000L;

    /**
     * Formats the time shown in the stale-cache warning, using the system default time zone and no
     * year.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("dd.MM. HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * busy and elapsedSeconds drive the sort order in buildBlocks, and name breaks ties. lines
     * holds the already formatted display lines for this CPU.
     */
    private record CpuInfo(String name, boolean busy, long elapsedSeconds, List<String> lines) {
    }

    private Ae2CpuMonitorExtractor() {
    }

    /**
     * Checked by extract and by the item before any AE2 class is looked up by name.
     */
    public static boolean isAe2Loaded() {
        return ModList.get().isLoaded("ae2");
    }

    /** @return Anzahl der CPUs am gegebenen Block oder {@code -1}, wenn dort kein AE2-Netzwerk liegt. */
    public static int countCpus(final Level level, final BlockPos pos) {
        // Any reflective, runtime or linkage failure is logged and reported as -1, the same as "no
        // network", so callers only test for a negative result. A network with zero CPUs returns
        // 0, which is distinct from -1.
        try {
            final Object grid = resolveGrid(level, pos);
            if (grid == null) {
                return -1;
            }
            return cpus(grid).size();
        } catch (final ReflectiveOperationException | RuntimeException | LinkageError exception) {
            McDisplaysMod.LOGGER.warn("Failed to read AE2 network at {}", pos, exception);
            return -1;
        }
    }

    /**
     * Baut den Anzeigeinhalt. Lebende Daten kommen aus dem Level und aktualisieren den Item-internen Cache; ist
     * das Netzwerk nicht mehr ladbar, wird der Cache mit Aktualitätshinweis ausgeliefert.
     */
    public static DisplayDocument extract(final Level level, final ItemStack stack) {
        // A stack without the component yields the EMPTY data, whose blank dimension counts as
        // unlinked.
        final Ae2CpuMonitorItem.Ae2MonitorData data = Ae2CpuMonitorItem.getData(stack);
        if (!data.linked()) {
            return DisplayDocument.message(TITLE,
                    "This monitor is not linked to an ME network.",
                    "",
                    "Sneak-right-click any block of an ME network to link it.");
        }
        if (!isAe2Loaded()) {
            return DisplayDocument.message(TITLE, "Applied Energistics 2 is not installed.");
        }

        // live stays null in three cases: the dimension can't be resolved, the chunk at the
        // position isn't loaded, or reading throws. A null value selects the cache path below.
        List<List<String>> live = null;
        final Level target = resolveLevel(level, data.dimension());
        final BlockPos pos = data.blockPos();
        if (target != null && target.hasChunkAt(pos)) {
            try {
                live = buildBlocks(target, pos);
            } catch (final ReflectiveOperationException | RuntimeException | LinkageError exception) {
                McDisplaysMod.LOGGER.warn("Failed to read AE2 crafting CPUs", exception);
            }
        }

        final long now = System.currentTimeMillis();
        if (live != null) {
            final List<String> pages = paginate(live);
            // Nur schreiben, wenn der Inhalt sich geändert hat UND das Mindestintervall aus ist — so bleibt die
            // Datenkomponente ruhig.
            if (!pages.equals(data.cachePages()) && now - data.cacheTime() >= CACHE_REFRESH_MILLIS) {
                // A freshly linked monitor has cacheTime 0, so its first live read is always
                // stored. After that, changed pages are still shown at once but are stored at most
                // once every 30 seconds.
                Ae2CpuMonitorItem.setData(stack, new Ae2CpuMonitorItem.Ae2MonitorData(
                        data.dimension(), data.pos(), pages, now));
            }
            return new DisplayDocument(TITLE, pages);
        }

        // An empty cache means nothing was stored yet; linking always resets the cache to an empty
        // list.
        if (data.cachePages().isEmpty()) {
            return DisplayDocument.message(TITLE, "[gold]ME network is not loaded.[/]", "No data has been recorded yet.");
        }
        // The pages are copied so the warning is added only to the returned document, never to the
        // list held in the item data.
        final List<String> pages = new ArrayList<>(data.cachePages());
        final String warning = "[gold]Network not loaded - last update " + TIME_FORMAT.format(Instant.ofEpochMilli(data.cacheTime())) + "[/]" + DisplayDocument.LINE_BREAK;
        // The warning plus a line break is prepended to the first page. That page therefore shows
        // one line more than pagination allowed.
        pages.set(0, warning + pages.get(0));
        return new DisplayDocument(TITLE, pages);
    }

    /**
     * Returns groups of lines that paginate keeps together. A missing grid or a network without
     * CPUs yields a single one-line block. The index counts CPUs in the order the network returns
     * them, before sorting, so fallback names like "CPU 3" follow that order.
     */
    private static List<List<String>> buildBlocks(final Level level, final BlockPos pos) throws ReflectiveOperationException {
        final Object grid = resolveGrid(level, pos);
        if (grid == null) {
            return List.of(List.of("[red]No ME network at the linked block.[/]"));
        }

        final List<CpuInfo> infos = new ArrayList<>();
        int index = 0;
        for (final Object cpu : cpus(grid)) {
            index++;
            infos.add(describeCpu(cpu, index));
        }
        if (infos.isEmpty()) {
            return List.of(List.of("No crafting CPUs in this network."));
        }

        // Aktive CPUs zuerst, innerhalb davon lang laufende zuerst — wichtige Information steht oben.
        infos.sort(Comparator.comparing(CpuInfo::busy).reversed()
                .thenComparing(Comparator.comparingLong(CpuInfo::elapsedSeconds).reversed())
                .thenComparing(CpuInfo::name, String.CASE_INSENSITIVE_ORDER));

        // The idle count is the remainder: 5 CPUs with 2 busy give "CPUs: 5  busy: 2  idle: 3",
        // followed by a blank line.
        final long busy = infos.stream().filter(CpuInfo::busy).count();
        final List<List<String>> blocks = new ArrayList<>();
        blocks.add(List.of("CPUs: " + infos.size() + "  busy: " + busy + "  idle: " + (infos.size() - busy), ""));
        for (final CpuInfo info : infos) {
            blocks.add(info.lines());
        }
        return blocks;
    }

    /**
     * Yields one line for an idle CPU or for a busy CPU without a job status, and two lines when a
     * status is available. Elapsed time is 0 in the one-line cases, so busy CPUs without a status
     * sort after running jobs.
     */
    private static CpuInfo describeCpu(final Object cpu, final int index) throws ReflectiveOperationException {
        final Class<?> cpuType = Class.forName("appeng.api.networking.crafting.ICraftingCPU");
        // A null result from isBusy counts as idle.
        final boolean busy = Boolean.TRUE.equals(cpuType.getMethod("isBusy").invoke(cpu));
        final long storage = ((Number) cpuType.getMethod("getAvailableStorage").invoke(cpu)).longValue();
        final int coProcessors = ((Number) cpuType.getMethod("getCoProcessors").invoke(cpu)).intValue();
        final Object nameComponent = cpuType.getMethod("getName").invoke(cpu);
        // A result that is not a Component, or a name that is blank after cleaning, falls back to
        // "CPU " plus the index.
        String name = nameComponent instanceof Component component ? DisplayContentExtractor.clean(component.getString()).trim() : "";
        if (name.isBlank()) {
            name = "CPU " + index;
        }
        // For example, 2 co-processors and 65536 storage give "2 cop, 65.5k".
        final String hardware = coProcessors + " cop, " + formatAmount(storage);

        if (!busy) {
            return new CpuInfo(name, false, 0L, List.of("[gray]" + name + ": idle (" + hardware + ")[/]"));
        }

        final Object status = cpuType.getMethod("getJobStatus").invoke(cpu);
        if (status == null) {
            // Busy ohne Jobstatus: ohne Fortschritt und Laufzeit anzeigen.
            return new CpuInfo(name, true, 0L, List.of("[green]" + name + ": busy (" + hardware + ")[/]"));
        }
        final Class<?> statusType = Class.forName("appeng.api.networking.crafting.CraftingJobStatus");
        final long total = ((Number) statusType.getMethod("totalItems").invoke(status)).longValue();
        final long progress = ((Number) statusType.getMethod("progress").invoke(status)).longValue();
        // Nanoseconds are truncated to whole seconds.
        final long elapsedSeconds = ((Number) statusType.getMethod("elapsedTimeNanos").invoke(status)).longValue() / 1_000_000_000L;
        final String crafting = describeCrafting(statusType.getMethod("crafting").invoke(status));
        // Integer percent, capped at 100. Progress 37 of 120 gives 3700 / 120 = 30. A total of 0
        // shows 0%.
        final int percent = total > 0 ? (int) Math.min(100L, progress * 100L / total) : 0;

        // The alert threshold is tested first, so it wins over the warning threshold. With warn 5
        // and alert 15 minutes, 600 s is gold and 900 s is red.
        final String color = elapsedSeconds >= McDisplaysConfig.alertMinutes() * 60L ? "red"
                : elapsedSeconds >= McDisplaysConfig.warnMinutes() * 60L ? "gold" : "green";
        final List<String> lines = List.of(
                "[" + color + "]" + name + ": " + crafting + "[/]",
                "[" + color + "]  " + percent + "% | " + formatDuration(elapsedSeconds) + " | " + hardware + "[/]");
        return new CpuInfo(name, true, elapsedSeconds, lines);
    }

    /**
     * Produces "name xN", where N is the raw amount divided by the key's amount per unit. For
     * example, 2500 with 1000 per unit gives "x2". A missing stack or key gives "?".
     */
    private static String describeCrafting(final Object genericStack) throws ReflectiveOperationException {
        if (genericStack == null) {
            return "?";
        }
        final Class<?> stackType = Class.forName("appeng.api.stacks.GenericStack");
        final Object key = stackType.getMethod("what").invoke(genericStack);
        final long amount = ((Number) stackType.getMethod("amount").invoke(genericStack)).longValue();
        if (key == null) {
            return "?";
        }
        final Class<?> keyType = Class.forName("appeng.api.stacks.AEKey");
        final Object display = keyType.getMethod("getDisplayName").invoke(key);
        final String name = display instanceof Component component ? DisplayContentExtractor.clean(component.getString()).trim() : "?";
        // The divisor is floored at 1, so a per-unit value of 0 cannot divide by zero.
        final long perUnit = Math.max(1L, ((Number) keyType.getMethod("getAmountPerUnit").invoke(key)).longValue());
        return name + " x" + formatAmount(amount / perUnit);
    }

    /**
     * Löst das AE2-Netzwerk an der Position auf: {@code GridHelper.getNodeHost(level, pos)} liefert den Host, dessen
     * Knoten zuerst ohne Richtung und danach über jede Seite per {@code getGridNode(direction)} gesucht wird.
     */
    static Object resolveGrid(final Level level, final BlockPos pos) throws ReflectiveOperationException {
        final Class<?> helper = Class.forName("appeng.api.networking.GridHelper");
        // Any stage that yields null (host, node or grid) makes the whole result null, which
        // callers treat as "no network here".
        final Object host = helper.getMethod("getNodeHost", Level.class, BlockPos.class).invoke(null, level, pos);
        if (host == null) {
            return null;
        }
        final Method getNode = Class.forName("appeng.api.networking.IInWorldGridNodeHost")
                .getMethod("getGridNode", Direction.class);
        // The directionless lookup runs first. The loop tests node before each try, so it stops at
        // the first face that returns a node.
        Object node = getNode.invoke(host, (Direction) null);
        for (final Direction direction : Direction.values()) {
            if (node != null) {
                break;
            }
            node = getNode.invoke(host, direction);
        }
        if (node == null) {
            return null;
        }
        return Class.forName("appeng.api.networking.IGridNode").getMethod("getGrid").invoke(node);
    }

    private static Collection<?> cpus(final Object grid) throws ReflectiveOperationException {
        final Object service = Class.forName("appeng.api.networking.IGrid").getMethod("getCraftingService").invoke(grid);
        final Object result = Class.forName("appeng.api.networking.crafting.ICraftingService").getMethod("getCpus").invoke(service);
        // A result that is not a Collection is treated as no CPUs, so countCpus reports 0 rather
        // than -1.
        return result instanceof Collection<?> collection ? collection : List.of();
    }

    /**
     * Returns null for a dimension string that does not parse. The current level is returned
     * without a server lookup when its dimension matches. Any other dimension is found only when
     * getServer() is non-null.
     */
    private static Level resolveLevel(final Level current, final String dimension) {
        final ResourceLocation location = ResourceLocation.tryParse(dimension);
        if (location == null) {
            return null;
        }
        if (current.dimension().location().equals(location)) {
            return current;
        }
        if (current.getServer() == null) {
            return null;
        }
        final ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, location);
        return current.getServer().getLevel(key);
    }

    /**
     * Greedy packing: a new page starts when the current page is non-empty and adding the next
     * block would exceed ten lines. A 2-line summary plus four 2-line CPU blocks fill exactly 10
     * lines, and the fifth CPU starts page two. Empty input yields one empty page.
     */
    private static List<String> paginate(final List<List<String>> blocks) {
        final List<String> pages = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (final List<String> block : blocks) {
            if (!current.isEmpty() && current.size() + block.size() > LINES_PER_PAGE) {
                pages.add(String.join(DisplayDocument.LINE_BREAK, current));
                current = new ArrayList<>();
            }
            current.addAll(block);
        }
        if (!current.isEmpty()) {
            pages.add(String.join(DisplayDocument.LINE_BREAK, current));
        }
        return pages.isEmpty() ? List.of("") : pages;
    }

    /**
     * 3725 s gives "1h 2m" (seconds dropped), 125 s gives "2m 05s", and 42 s gives "42s".
     */
    private static String formatDuration(final long seconds) {
        final long hours = seconds / 3_600L;
        final long minutes = (seconds % 3_600L) / 60L;
        final long secs = seconds % 60L;
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m " + String.format(Locale.ROOT, "%02d", secs) + "s";
        }
        return secs + "s";
    }

    /**
     * 1500000 gives "1.5M" and 10000 gives "10.0k", while 9999 stays "9999". Locale.ROOT keeps the
     * decimal point the same under any system locale.
     */
    private static String formatAmount(final long value) {
        if (value >= 1_000_000_000L) {
            return String.format(Locale.ROOT, "%.1fG", value / 1_000_000_000.0);
        }
        if (value >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0);
        }
        if (value >= 10_000L) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000.0);
        }
        return Long.toString(value);
    }
}
