// Stand-in for the host.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The one client: its font, level, player and open screen; a window of 427x240 scaled pixels. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }
}
