// Stand-in for the host.
package appeng.api.stacks;

import net.minecraft.network.chat.Component;

public abstract class AEKey {

    public abstract Component getDisplayName();

    /** How many of the raw amount make one unit shown to players (1 for items, a bucket's worth for fluids). */
    public int getAmountPerUnit() { return 1; }
}
