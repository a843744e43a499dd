// Stand-in for the host.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** The 36 slots of a player, 0-8 the hotbar. */
public class Inventory extends SimpleContainer {
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        // The real inventory also holds armour and offhand slots.
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() { return getItem(selected); }
}
