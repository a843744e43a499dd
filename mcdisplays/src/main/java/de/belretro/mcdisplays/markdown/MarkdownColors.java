package de.belretro.mcdisplays.markdown;

import net.minecraft.ChatFormatting;

/** Classifies the bracketed colour tags of markdown text by Minecraft's colour names. */
public final class MarkdownColors {
    private MarkdownColors() {
    }

    /**
     * A colour name such as "gold" (any case) gives its RGB, "/" gives -2 (close the last colour),
     * "reset" gives -3 (close all) and anything else -1, so the bracket stays in the text.
     */
    public static int classifyColorTag(String tag) {
        // Surrounding spaces are ignored, so a tag of " gold " or " / " classifies like "gold" or
        // "/".
        String name = tag.trim();
        if (name.equals("/")) {
            return -2;
        }
        if (name.equalsIgnoreCase("reset")) {
            return -3;
        }
        // Formats without a colour, such as bold, are no colour tags.
        ChatFormatting formatting = ChatFormatting.getByName(name);
        // All results that are not colours are negative, so they stay apart from packed RGB
        // colours, which are zero or more.
        return formatting == null || formatting.getColor() == null ? -1 : formatting.getColor();
    }
}
