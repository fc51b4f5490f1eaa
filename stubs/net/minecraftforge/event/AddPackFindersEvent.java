// Stand-in for Forge's AddPackFindersEvent (not the game): lets mods add pack sources for a pack type.
package net.minecraftforge.event;

import net.minecraft.server.packs.PackType;
import net.minecraftforge.eventbus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }
}
