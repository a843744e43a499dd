/*
 * On a Host started with false, a sneaking use of the AE2 CPU monitor reports that Applied
 * Energistics 2 is not installed and leaves the item unlinked, and extracting its display text,
 * even with data set on it, yields a single page saying the same.
 */
package de.belretro.mcdisplays.content;

import static de.belretro.mcdisplays.item.Ae2CpuMonitorItem.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.*;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class Ae2AbsentTest {
  @Test void withoutAe2LinkingAndDisplaySaySo() {
    var h = standin.Host.start(false);
    var s = new ItemStack(de.belretro.mcdisplays.McDisplaysMod.AE2_CPU_MONITOR.get());
    h.player.getInventory().setItem(0, s);
    h.player.setShiftKeyDown(true);
    h.useItemOn(new BlockPos(0, 0, 0), Direction.UP);
    assertEquals("Applied Energistics 2 is not installed", h.player.shownMessages.get(0).getString());
    assertFalse(getData(s).linked());
    setData(s, new Ae2MonitorData("a", 0, List.of(), 0));
    assertEquals(List.of("Applied Energistics 2 is not installed."), Ae2CpuMonitorExtractor.extract(h.level, s).pages());
  }
}
