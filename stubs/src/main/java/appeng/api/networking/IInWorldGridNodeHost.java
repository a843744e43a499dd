// Stand-in for the host.
package appeng.api.networking;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(@Nullable Direction dir);
}
