// Stand-in for Forge's RegisterGuiOverlaysEvent (not the game): mods add HUD overlays.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.register(id, overlay);
    }
}
