// Stand-in for the host.
package appeng.api.networking;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class GridHelper {
    private GridHelper() {
    }

    /** The block entity at the position when it hosts grid nodes. */
    @Nullable
    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host ? host : null;
    }
}
