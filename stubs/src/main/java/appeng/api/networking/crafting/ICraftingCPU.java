// Stand-in for the host.
package appeng.api.networking.crafting;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public interface ICraftingCPU {
    boolean isBusy();

    @Nullable
    CraftingJobStatus getJobStatus();

    long getAvailableStorage();

    int getCoProcessors();

    @Nullable
    Component getName();
}
