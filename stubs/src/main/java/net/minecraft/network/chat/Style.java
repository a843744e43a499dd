// Stand-in for the host.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Colour (RGB or null) and the format bits of a component. */
public record Style(@Nullable Integer rgb, boolean isBold, boolean isItalic, boolean isUnderlined, boolean isStrikethrough) {
    public static final Style EMPTY = new Style(null, false, false, false, false);

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(rgb, true, isItalic, isUnderlined, isStrikethrough);
            case ITALIC -> new Style(rgb, isBold, true, isUnderlined, isStrikethrough);
            case UNDERLINE -> new Style(rgb, isBold, isItalic, true, isStrikethrough);
            case STRIKETHROUGH -> new Style(rgb, isBold, isItalic, isUnderlined, true);
            case RESET -> EMPTY;
            default -> format.isColor() ? new Style(format.getColor(), isBold, isItalic, isUnderlined, isStrikethrough) : this;
        };
    }
}
