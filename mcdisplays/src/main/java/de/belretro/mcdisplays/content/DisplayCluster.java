package de.belretro.mcdisplays.content;

import de.belretro.mcdisplays.block.DisplayPanelBlock;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Finds the wall a display panel belongs to: the same-facing panels beside it in the wall's plane. */
public final class DisplayCluster {

    /** A wall: its top-left panel as seen from the front, and its size in blocks. */
    public record Cluster(BlockPos origin, int width, int height) {
    }

    private DisplayCluster() {
    }

    /** The wall around the panel; panels that do not fill a rectangle each stand alone. */
    public static Cluster find(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(DisplayPanelBlock.FACING);
        // The viewer faces the panel, so the panel's counter-clockwise side is the viewer's right.
        Direction right = facing.getCounterClockWise();
        // The search starts from the given panel, which is therefore always part of the result.
        Set<BlockPos> wall = new HashSet<>(List.of(pos));
        Deque<BlockPos> open = new ArrayDeque<>(wall);
        int minRight = 0;
        int maxRight = 0;
        int minUp = 0;
        int maxUp = 0;
        while (!open.isEmpty()) {
            BlockPos current = open.poll();
            // The offset along the viewer's right from pos; only X and Z are used because the
            // right direction is horizontal.
            int along = (current.getX() - pos.getX()) * right.getStepX() + (current.getZ() - pos.getZ()) * right.getStepZ();
            int up = current.getY() - pos.getY();
            minRight = Math.min(minRight, along);
            maxRight = Math.max(maxRight, along);
            minUp = Math.min(minUp, up);
            maxUp = Math.max(maxUp, up);
            // Only the four neighbours in the wall's plane count; panels in front of or behind it
            // join no wall.
            for (BlockPos next : List.of(current.above(), current.below(), current.relative(right), current.relative(right.getOpposite()))) {
                BlockState other = level.getBlockState(next);
                // wall.add returns false for positions already seen, so each panel is queued only
                // once.
                if (other.getBlock() instanceof DisplayPanelBlock && other.getValue(DisplayPanelBlock.FACING) == facing && wall.add(next)) {
                    open.add(next);
                }
            }
        }
        int width = maxRight - minRight + 1;
        int height = maxUp - minUp + 1;
        // The bounding box must be filled exactly; e.g. an L of 3 panels spans a 2 by 2 box of 4,
        // so each panel stands alone.
        if (wall.size() != width * height) {
            return new Cluster(pos, 1, 1);
        }
        // The top-left is the leftmost column and the highest row; e.g. a 3-wide, 2-high wall
        // clicked at its bottom-right gives minRight -2 and maxUp 0, or maxUp 1 when clicked at
        // the bottom row.
        return new Cluster(pos.relative(right, minRight).offset(0, maxUp, 0), width, height);
    }
}
