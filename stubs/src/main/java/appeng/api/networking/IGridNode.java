// Stand-in for the host.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();
}
