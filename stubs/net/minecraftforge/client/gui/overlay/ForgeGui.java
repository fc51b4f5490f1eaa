// Stand-in for Forge's ForgeGui (not the game): the in-game HUD handed to overlays.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
