// Stand-in for Forge's GuiOverlayManager (not the game): the registered HUD overlays, bottom to top.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuiOverlayManager {
    private static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public static synchronized void register(String id, IGuiOverlay overlay) {
        if (OVERLAYS.containsKey(id)) {
            throw new IllegalStateException("Duplicate GUI overlay id: " + id);
        }
        OVERLAYS.put(id, overlay);
    }

    public static synchronized List<IGuiOverlay> getOverlays() {
        return new ArrayList<>(OVERLAYS.values());
    }
}
