/*
 * Defines the AE2 CPU monitor item, which keeps its network link and the last rendered pages as a
 * data component on the stack. A sneaking use on a block is handled on the server: it asks
 * Ae2CpuMonitorExtractor.countCpus whether an AE2 network is there. If so, it stores the dimension
 * id and packed position with an empty cache and cacheTime 0. The extractor later reads and
 * refreshes the same component through getData and setData, and the tooltip shows the link from
 * it.
 */
package de.belretro.mcdisplays.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.content.Ae2CpuMonitorExtractor;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Ae2CpuMonitorItem extends Item {

    /**
     * Verknüpfung plus Cache: die zuletzt gelesenen Seiten des verknüpften Netzwerks werden im Item gehalten und
     * angezeigt, wenn das Netzwerk nicht geladen ist. {@code cacheTime} (Epoch-Millis, 0 = nie) drosselt das
     * Neuschreiben und erscheint im Aktualitätshinweis.
     */
    public record Ae2MonitorData(String dimension, long pos, List<String> cachePages, long cacheTime) {

        /**
         * Unlinked state, because linked() is false for the blank dimension. getData returns it
         * for stacks without the component.
         */
        public static final Ae2MonitorData EMPTY = new Ae2MonitorData("", 0L, List.of(), 0L);

        /**
         * Every field is optional and defaults to the EMPTY values, so data with fields missing
         * decodes as unlinked with an empty cache. The pages are saved under the key "cache".
         */
        public static final Codec<Ae2MonitorData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("dimension", "").forGetter(Ae2MonitorData::dimension),
                Codec.LONG.optionalFieldOf("pos", 0L).forGetter(Ae2MonitorData::pos),
                Codec.STRING.listOf().optionalFieldOf("cache", List.of()).forGetter(Ae2MonitorData::cachePages),
                Codec.LONG.optionalFieldOf("cache_time", 0L).forGetter(Ae2MonitorData::cacheTime)
        ).apply(instance, Ae2MonitorData::new));

        /**
         * Network form of the same four fields. Positions and times travel as variable-length
         * longs in the same order the constructor takes them.
         */
        public static final StreamCodec<ByteBuf, Ae2MonitorData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Ae2MonitorData::dimension,
                ByteBufCodecs.VAR_LONG, Ae2MonitorData::pos,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Ae2MonitorData::cachePages,
                ByteBufCodecs.VAR_LONG, Ae2MonitorData::cacheTime,
                Ae2MonitorData::new
        );

        /**
         * Only the dimension decides linkage, because 0 is a valid packed position and cannot mark
         * "no link".
         */
        public boolean linked() {
            return !this.dimension.isBlank();
        }

        /**
         * pos holds BlockPos.asLong packing, as written by useOn.
         */
        public BlockPos blockPos() {
            return BlockPos.of(this.pos);
        }
    }

    public Ae2CpuMonitorItem() {
        // Limited to a stack size of one, so each monitor carries exactly one link and cache.
        super(new Item.Properties().stacksTo(1));
    }

    public static Ae2MonitorData getData(final ItemStack stack) {
        return stack.getOrDefault(McDisplaysMod.AE2_MONITOR_DATA.get(), Ae2MonitorData.EMPTY);
    }

    public static void setData(final ItemStack stack, final Ae2MonitorData data) {
        stack.set(McDisplaysMod.AE2_MONITOR_DATA.get(), data);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        // Without sneaking the result is PASS, so the click is left to other handlers.
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        final Level level = context.getLevel();
        if (level.isClientSide) {
            // The client reports success without checking anything. The lookup and the write
            // happen only on the server.
            return InteractionResult.sidedSuccess(true);
        }

        if (!Ae2CpuMonitorExtractor.isAe2Loaded()) {
            player.displayClientMessage(Component.translatable("message.mcdisplays.ae2_cpu_monitor.ae2_missing"), true);
            return InteractionResult.sidedSuccess(false);
        }

        final BlockPos pos = context.getClickedPos();
        final int cpuCount = Ae2CpuMonitorExtractor.countCpus(level, pos);
        // -1 covers both a missing network and a failed reflective read. A network with 0 CPUs
        // still links.
        if (cpuCount < 0) {
            player.displayClientMessage(Component.translatable("message.mcdisplays.ae2_cpu_monitor.no_network"), true);
            return InteractionResult.sidedSuccess(false);
        }

        // Relinking discards the old cache and resets cacheTime to 0, so the extractor stores the
        // next live read immediately.
        setData(context.getItemInHand(), new Ae2MonitorData(level.dimension().location().toString(), pos.asLong(), List.of(), 0L));
        player.displayClientMessage(Component.translatable("message.mcdisplays.ae2_cpu_monitor.linked", cpuCount), true);
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context,
                                final List<Component> tooltip, final TooltipFlag flag) {
        final Ae2MonitorData data = getData(stack);
        if (data.linked()) {
            final BlockPos pos = data.blockPos();
            tooltip.add(Component.translatable("item.mcdisplays.ae2_cpu_monitor.tooltip.linked",
                            pos.getX(), pos.getY(), pos.getZ(), data.dimension())
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("item.mcdisplays.ae2_cpu_monitor.tooltip.unlinked")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("item.mcdisplays.ae2_cpu_monitor.tooltip.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
