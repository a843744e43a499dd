// Stand-in for the host.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
