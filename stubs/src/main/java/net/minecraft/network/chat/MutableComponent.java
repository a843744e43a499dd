// Stand-in for the host.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    /**
     * Matches only the %s forms, so %% stays two signs, where the game prints one.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) { style = style.applyFormat(format); }
        return this;
    }

    /** Literal text, or the translation with its %s / %1$s arguments filled in. */
    @Override
    public String getString() {
        StringBuilder text = new StringBuilder();
        if (literal != null) {
            text.append(literal);
        } else {
            Matcher matcher = ARG.matcher(Language.getInstance().getOrDefault(key));
            int next = 0;
            while (matcher.find()) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                matcher.appendReplacement(text, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
            }
            matcher.appendTail(text);
        }
        return text.toString();
    }

    @Override
    public String toString() { return getString(); }
}
