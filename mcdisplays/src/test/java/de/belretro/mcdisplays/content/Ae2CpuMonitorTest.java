/*
 * Tests the AE2 CPU monitor against an in-world host whose grid node yields a fixed set of
 * crafting CPUs. The helpers build CPUs, place the host and a monitor linked to it, and read
 * pages, chat replies and drawn text with colours. Tests cover linking and tooltips, item save and
 * network codecs, the wall's CPU list with its colours and its fallback to cached pages when the
 * network's chunk is unloaded, the configured time bands, page sizes, when the cache is rewritten,
 * and the message shown with no cache.
 */
package de.belretro.mcdisplays.content;

import static de.belretro.mcdisplays.item.Ae2CpuMonitorItem.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.networking.*;
import appeng.api.networking.crafting.*;
import appeng.api.stacks.*;
import de.belretro.mcdisplays.*;
import de.belretro.mcdisplays.block.*;
import io.netty.buffer.Unpooled;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.network.*;
import net.minecraft.network.chat.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import org.junit.jupiter.api.Test;

class Ae2CpuMonitorTest {
  static standin.Host h = standin.Host.start(true);
  static BlockPos P = new BlockPos(64, 64, 0);
  /**
   * Record components named like ICraftingCPU's methods, so the generated accessors implement the
   * interface.
   */
  record Cpu(boolean isBusy, CraftingJobStatus getJobStatus, long getAvailableStorage, int getCoProcessors, Component getName) implements ICraftingCPU {}
  static class Me extends BlockEntity implements IInWorldGridNodeHost {
    Set<ICraftingCPU> c;
    Me(BlockPos p, Cpu... c) { super(null, p, Blocks.AIR.defaultBlockState()); this.c = Set.of(c); }
    /**
     * Each nested lambda returns the next object down the grid, ending in this host's CPU set.
     */
    public IGridNode getGridNode(Direction d) { return () -> () -> () -> c; }
  }
  /**
   * A busy CPU with one job of amt units of an item named Iron; the elapsed milliseconds are
   * passed on as nanoseconds, with store as available storage and 2 co-processors.
   */
  static Cpu job(String n, long ms, long store, long amt, int per) {
    return new Cpu(true, new CraftingJobStatus(new GenericStack(new AEKey() {
      public Component getDisplayName() { return Component.literal("Iron"); }
      public int getAmountPerUnit() { return per; }
    }, amt), 8, 3, ms * 1_000_000), store, 2, Component.literal(n));
  }
  /**
   * A job running for s seconds with 64 storage and 64 items, one per unit.
   */
  static Cpu busy(String n, long s) { return job(n, s * 1000, 64, 64, 1); }
  /**
   * A CPU without a job; b says whether it counts as busy.
   */
  static Cpu bare(boolean b, String n) { return new Cpu(b, null, 64, 1, Component.literal(n)); }
  static Ae2MonitorData data(BlockPos p, List<String> c, long t) { return new Ae2MonitorData("minecraft:overworld", p.asLong(), c, t); }
  /**
   * Places the host with the given CPUs at p and returns a monitor linked there with an empty
   * cache and cache time 0.
   */
  static ItemStack stack(BlockPos p, Cpu... c) {
    h.level.setBlockEntity(new Me(p, c));
    var s = new ItemStack(McDisplaysMod.AE2_CPU_MONITOR.get());
    setData(s, data(p, List.of(), 0));
    return s;
  }
  static List<String> pages(ItemStack s) { return Ae2CpuMonitorExtractor.extract(h.level, s).pages(); }
  /**
   * Returns the use result followed by the newest chat line, such as CONSUME plus the reply.
   */
  static String click(ItemStack s, BlockPos p, boolean sneak) {
    h.player.getInventory().setItem(0, s);
    h.player.setShiftKeyDown(sneak);
    return h.useItemOn(p, Direction.UP) + h.player.shownMessages.get(h.player.shownMessages.size() - 1).getString();
  }
  /**
   * Each drawn text with its colour in hex.
   */
  static List<String> drawn(BlockPos o) { return h.render(o).texts.stream().map(t -> "%s %x".formatted(t.text(), t.color())).toList(); }

  @Test void linksKeepsLinkOnMissAndSurvivesSaveAndSync() {
    var s = stack(P, busy("a", 1), bare(false, "b"));
    // The stack starts unlinked, so the first sneaking click must do the linking.
    setData(s, Ae2MonitorData.EMPTY);
    h.level.setBlockEntity(new Me(P.below()));
    assertEquals("CONSUMELinked to the ME network (2 CPUs)", click(s, P, true));
    // A sneaking click on a block with no host answers with a message and keeps the link made
    // before.
    assertEquals("CONSUMENo ME network at this block", click(s, P.above(), true));
    assertTrue(click(s, P.below(), false).startsWith("PASSNo"));
    var tip = new ArrayList<Component>();
    s.getItem().appendHoverText(s, Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
    // The tooltip still names P after both misses.
    assertEquals("Linked to 64, 64, 0 in minecraft:overworld", tip.get(0).getString());
    pages(s);
    var d = getData(s);
    var r = h.level.registryAccess();
    // The data must come back unchanged from a save and load of the item and from a round trip
    // through the stream codec.
    assertEquals(d, getData(ItemStack.parseOptional(r, (CompoundTag) s.save(r))));
    var b = new RegistryFriendlyByteBuf(Unpooled.buffer(), r);
    Ae2MonitorData.STREAM_CODEC.encode(b, d);
    assertEquals(d, Ae2MonitorData.STREAM_CODEC.decode(b));
  }
  @Test void wallShowsCpusThenCacheUnderHint() {
    var o = new BlockPos(2, 65, 0);
    var p = P.offset(40, 0, 0);
    // The panels keep their default facing; with x / 2 and x % 2 they form a wall three wide and
    // two high whose top-left from the front is 2, 65, 0.
    for (int x = 0; x < 6; x++) h.level.setBlock(new BlockPos(x / 2, 64 + x % 2, 0), McDisplaysMod.DISPLAY_PANEL.get().defaultBlockState(), 3);
    ((DisplayPanelBlockEntity) h.level.getBlockEntity(o)).container().setItem(0, stack(p, bare(false, "D"), busy("E", 59),
        job("B", 400_000, 1_500_000, 2_500_000_000L, 1), bare(true, "C"), job("A", 3_725_900, 12_345, 2500, 1000)));
    // CPUs run longest first, then busy ones without a job, then idle ones. For A, 3,725,900 ms is
    // 3725.9 s, shown as 1h 2m and red; 2,500 items at 1,000 per unit show as x2 and 12,345
    // storage as 12.3k. B's 400 s, shown as 6m 40s, is gold and E's 59 s green.
    var cpus = List.of("CPUs: 5 busy: 4 idle: 1 f3f3f3", "A: Iron x2 ff5555", "37% | 1h 2m | 2 cop, 12.3k ff5555", "B: Iron x2.5G ffaa00",
        "37% | 6m 40s | 2 cop, 1.5M ffaa00", "E: Iron x64 55ff55", "37% | 59s | 2 cop, 64 55ff55", "C: busy (1 cop, 64) 55ff55", "D: idle (1 cop, 64) aaaaaa");
    // The first drawn text is the title, so the list starts at index 1.
    assertEquals(cpus, drawn(o).subList(1, 10));
    h.level.setChunkLoaded(p, false);
    for (int i = 0; i < 20; i++) h.tick();
    var u = drawn(o);
    // With the chunk unloaded, a gold hint with the time of the last update comes first and the
    // cached CPU lines follow it one line lower.
    assertTrue(u.get(1).matches("Network not loaded - last update [\\d.]{6} [\\d:]{8} ffaa00"));
    assertEquals(cpus, u.subList(2, 11));
  }
  @Test void bandsFollowConfiguredMinutes() {
    McDisplaysConfig.WARN_MINUTES.set(1);
    McDisplaysConfig.ALERT_MINUTES.set(2);
    // With warn at 1 and alert at 2 minutes, 120 s is red, 60 s gold and 59 s green.
    var l = pages(stack(P, busy("a", 120), busy("b", 60), busy("c", 59))).get(0);
    // The minutes are set back before the check, so later tests see warn 5 and alert 15 even when
    // it fails.
    McDisplaysConfig.WARN_MINUTES.set(5);
    McDisplaysConfig.ALERT_MINUTES.set(15);
    assertTrue(l.matches("(?s).*\\[red]a.*\\[gold]b.*\\[green]c.*"));
  }
  @Test void pagesHoldTenLinesAndWholeBlocks() {
    // Pages are split into lines at LINE_BREAK; these five CPUs give a first page of 9 lines and a
    // second of 2.
    assertEquals(List.of(9, 2), pages(stack(P, busy("a", 9), busy("b", 9), busy("c", 9), bare(true, "d"), busy("e", 0))).stream().map(x -> x.split(DisplayDocument.LINE_BREAK).length).toList());
  }
  @Test void cacheRewrittenOnlyWhenChangedAndStale() {
    var s = stack(P, busy("x", 1));
    var a = pages(s);
    h.level.setBlockEntity(new Me(P, busy("y", 1)));
    var b = pages(s);
    // The network changed, but the cache just written is kept.
    assertEquals(a, getData(s).cachePages());
    setData(s, data(P, b, 1));
    pages(s);
    // The cache already matches the live pages, so its time stays 1.
    assertEquals(1, getData(s).cacheTime());
    setData(s, data(P, a, 1));
    pages(s);
    // A cache that differs from the live pages and is old is replaced by them.
    assertEquals(b, getData(s).cachePages());
  }
  @Test void unloadedWithoutCacheSaysSo() {
    var p = P.offset(99, 0, 0);
    var s = stack(p);
    h.level.setChunkLoaded(p, false);
    // Without a network and without a cache, one page shows the gold hint and a note that nothing
    // has been recorded.
    assertEquals(List.of("[gold]ME network is not loaded.[/]" + DisplayDocument.LINE_BREAK + "No data has been recorded yet."), pages(s));
  }
}
