// Stand-in for the host.
package net.minecraft.client.renderer;

/**
 * Only a name here, with no render state.
 */
public final class RenderType {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background");
    private static final RenderType GUI = new RenderType("gui");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType textBackground() { return TEXT_BACKGROUND; }

    public static RenderType gui() { return GUI; }

    @Override
    public String toString() { return name; }
}
