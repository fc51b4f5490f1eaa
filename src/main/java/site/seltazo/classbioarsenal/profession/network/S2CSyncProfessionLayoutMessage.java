/*
 * Server-to-client message that copies the profession layout map to the client field by field and
 * installs it through ProfessionLayoutManager.setLayouts on the main thread. Each layout's
 * children map a profession name to the level required to move on to it, and the profession
 * selection check reads those levels.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.profession.ProfessionLayout;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;

public class S2CSyncProfessionLayoutMessage {
    private final Map<String, ProfessionLayout> layouts;

    public S2CSyncProfessionLayoutMessage(Map<String, ProfessionLayout> layouts) {
        this.layouts = layouts;
    }

    public S2CSyncProfessionLayoutMessage(FriendlyByteBuf buffer) {
        this.layouts = new HashMap<>();
        // Wire format per layout: id, x, y, icon item id, description, child count, then a name
        // and a level for each child. This order must match buffer exactly, or every later field
        // is misread.
        int size = buffer.readInt();
        for (int i = 0; i < size; i++) {
            String id = buffer.m_130277_();
            int x = buffer.readInt();
            int y = buffer.readInt();
            String icon = buffer.m_130277_();
            String desc = buffer.m_130277_();
            ProfessionLayout layout = new ProfessionLayout(id, x, y, icon);
            layout.setDescription(desc);
            int childSize = buffer.readInt();
            for (int j = 0; j < childSize; j++) {
                layout.addChild(buffer.m_130277_(), buffer.readInt());
            }
            // The map key is rebuilt from the id read off the wire, because buffer writes the
            // entry key in that slot.
            this.layouts.put(id, layout);
        }
    }

    public static void buffer(S2CSyncProfessionLayoutMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.layouts.size());
        // Entries go out in the map's iteration order; the reader keys them by id, so the order
        // does not matter.
        for (Map.Entry<String, ProfessionLayout> entry : message.layouts.entrySet()) {
            buffer.m_130070_(entry.getKey());
            buffer.writeInt(entry.getValue().getX());
            buffer.writeInt(entry.getValue().getY());
            buffer.m_130070_(entry.getValue().getIconItemId());
            buffer.m_130070_(entry.getValue().getDescription());
            buffer.writeInt(entry.getValue().getChildren().size());
            for (Map.Entry<String, Integer> childEntry : entry.getValue().getChildren().entrySet()) {
                buffer.m_130070_(childEntry.getKey());
                buffer.writeInt(childEntry.getValue());
            }
        }
    }

    public static void handler(S2CSyncProfessionLayoutMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ProfessionLayoutManager.setLayouts(message.layouts);
        });
        context.setPacketHandled(true);
    }
}
