// Stand-in for the host.
package appeng.api.networking.crafting;

import java.util.Set;

public interface ICraftingService {
    Set<ICraftingCPU> getCpus();
}
