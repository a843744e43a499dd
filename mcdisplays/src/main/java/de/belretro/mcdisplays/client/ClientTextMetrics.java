package de.belretro.mcdisplays.client;

import de.belretro.mcdisplays.markdown.Block;
import de.belretro.mcdisplays.markdown.TextMetrics;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Layout metrics measured with the client font, in the style the panel renderer draws. */
public enum ClientTextMetrics implements TextMetrics {
    /**
     * A single shared instance, since it holds no state of its own.
     */
    INSTANCE;

    /** Formats in flag bit order: BOLD 1, ITALIC 2, UNDERLINE 4, STRIKE 8. */
    private static final ChatFormatting[] FORMATS = {
            ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.UNDERLINE, ChatFormatting.STRIKETHROUGH};

    @Override
    public float width(String text, int flags) {
        // Measured with the same styling the renderer draws with, so layout widths match what is
        // drawn, bold included.
        return Minecraft.getInstance().font.width(styled(text, flags));
    }

    @Override
    public int lineHeight() {
        return Minecraft.getInstance().font.lineHeight;
    }

    /** The text styled from {@link Block.Span} flags; CODE has no font of its own and stays plain. */
    static MutableComponent styled(String text, int flags) {
        MutableComponent component = Component.literal(text);
        // Only the four lowest bits map to formats, and higher bits such as CODE are ignored. For
        // example, flags 5 gives bold and underline.
        for (int bit = 0; bit < FORMATS.length; bit++) {
            if ((flags & (1 << bit)) != 0) {
                component.withStyle(FORMATS[bit]);
            }
        }
        return component;
    }
}
