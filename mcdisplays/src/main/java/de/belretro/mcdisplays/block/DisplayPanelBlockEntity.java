package de.belretro.mcdisplays.block;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.content.Ae2CpuMonitorExtractor;
import de.belretro.mcdisplays.content.DisplayDocument;
import de.belretro.mcdisplays.item.Ae2CpuMonitorItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A panel's item (the wall's origin holds the one the wall shows) and the document made from it. A video that a
 * linked cinema projector plays takes the document's place while it plays.
 */
public class DisplayPanelBlockEntity extends BlockEntity {
    /** The document is made anew about once a second. */
    private static final int REFRESH_TICKS = 20;

    /**
     * One slot that holds at most one item. Its setChanged refreshes at once on the server.
     */
    private final SimpleContainer container = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            // An item put in or taken out shows at once.
            if (level != null && !level.isClientSide) {
                refresh();
            }
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };
    @Nullable
    private DisplayDocument document;
    /**
     * Set only through showVideo. It outlives item changes and hides the document while it is set.
     */
    @Nullable
    private DisplayDocument video;
    private int ticks;

    public DisplayPanelBlockEntity(BlockPos pos, BlockState state) {
        super(McDisplaysMod.DISPLAY_PANEL_BLOCK_ENTITY.get(), pos, state);
    }

    public Container container() {
        return container;
    }

    /** The projector's video while one plays on this wall, else the document made from the item. */
    @Nullable
    public DisplayDocument shownDocument() {
        return video != null ? video : document;
    }

    /** Shows a projector's video (one line of Markdown) across the wall, or with null the document again. */
    public void showVideo(@Nullable String markdown) {
        // The video becomes a one-page document with an empty title, so the layout spans it across
        // the whole wall.
        video = markdown == null ? null : new DisplayDocument("", List.of(markdown));
        setChanged();
        sync();
    }

    void serverTick() {
        // The counter restarts from 0 on load. Refreshes fall on ticks 20, 40, 60 and so on.
        if (++ticks % REFRESH_TICKS == 0) {
            refresh();
        }
    }

    /** Makes the document from the item; sends both to clients when either changed. */
    private void refresh() {
        ItemStack stack = container.getItem(0);
        // The copy is taken before extracting, since extract may change the stack. A changed stack
        // is saved and synced even if the document is unchanged.
        ItemStack before = stack.copy();
        // Only an AE2 monitor makes a document. Any other item, or an empty slot, gives null and
        // nothing is drawn.
        DisplayDocument next = stack.getItem() instanceof Ae2CpuMonitorItem ? Ae2CpuMonitorExtractor.extract(level, stack) : null;
        if (!Objects.equals(next, document) || !ItemStack.matches(before, stack)) {
            document = next;
            setChanged();
            sync();
        }
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty slot writes no "item" key. Load then parses an empty compound, which gives an
        // empty stack.
        if (!container.getItem(0).isEmpty()) {
            tag.put("item", container.getItem(0).save(registries));
        }
        saveDocument(tag, "document", document);
        saveDocument(tag, "video", video);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // setItem goes through the container's setChanged, which refreshes only on a server level.
        container.setItem(0, ItemStack.parseOptional(registries, tag.getCompound("item")));
        document = loadDocument(tag, "document");
        video = loadDocument(tag, "video");
    }

    private static void saveDocument(CompoundTag tag, String key, @Nullable DisplayDocument saved) {
        if (saved != null) {
            CompoundTag documentTag = new CompoundTag();
            documentTag.putString("title", saved.title());
            ListTag pages = new ListTag();
            saved.pages().forEach(page -> pages.add(StringTag.valueOf(page)));
            documentTag.put("pages", pages);
            tag.put(key, documentTag);
        }
    }

    @Nullable
    private static DisplayDocument loadDocument(CompoundTag tag, String key) {
        if (!tag.contains(key)) {
            return null;
        }
        CompoundTag documentTag = tag.getCompound(key);
        // Only string entries are read. A "pages" list of any other type loads as no pages.
        ListTag pagesTag = documentTag.getList("pages", Tag.TAG_STRING);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pagesTag.size(); i++) {
            pages.add(pagesTag.getString(i));
        }
        // A missing title loads as "".
        return new DisplayDocument(documentTag.getString("title"), pages);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Never empty: a client skips an empty update, and would keep a stopped video or a removed item's document.
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putBoolean("sync", true);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
