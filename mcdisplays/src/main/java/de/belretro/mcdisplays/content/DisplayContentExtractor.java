package de.belretro.mcdisplays.content;

import net.minecraft.ChatFormatting;

/** Helpers for turning game content into display text. */
public final class DisplayContentExtractor {
    private DisplayContentExtractor() {
    }

    /** The text without Minecraft's formatting codes. */
    public static String clean(String text) {
        // Colour and style codes are dropped; all other characters keep their order.
        return ChatFormatting.stripFormatting(text);
    }
}
