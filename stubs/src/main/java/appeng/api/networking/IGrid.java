// Stand-in for the host.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;

public interface IGrid {
    ICraftingService getCraftingService();
}
