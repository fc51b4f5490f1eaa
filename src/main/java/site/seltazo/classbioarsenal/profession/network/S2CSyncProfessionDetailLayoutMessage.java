/*
 * Server-to-client message that carries the whole map of detail layouts as one JSON document.
 * buffer serialises the map with Gson into UTF-8 bytes, the buffer constructor turns those bytes
 * back into a map, and handler replaces the client's layouts with it on the main thread.
 */
package site.seltazo.classbioarsenal.profession.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.profession.ProfessionDetailLayout;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayoutManager;

public class S2CSyncProfessionDetailLayoutMessage {
    private final Map<String, ProfessionDetailLayout> layouts;
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic key and value types, so Gson rebuilds ProfessionDetailLayout
     * values instead of generic maps.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, ProfessionDetailLayout>>(){}.getType();

    public S2CSyncProfessionDetailLayoutMessage(Map<String, ProfessionDetailLayout> layouts) {
        this.layouts = layouts;
    }

    public S2CSyncProfessionDetailLayoutMessage(FriendlyByteBuf buffer) {
        byte[] bytes = buffer.m_130052_();
        String json = new String(bytes, StandardCharsets.UTF_8);
        this.layouts = GSON.fromJson(json, MAP_TYPE);
    }

    public static void buffer(S2CSyncProfessionDetailLayoutMessage message, FriendlyByteBuf buffer) {
        String json = GSON.toJson(message.layouts, MAP_TYPE);
        buffer.m_130087_(json.getBytes(StandardCharsets.UTF_8));
    }

    public static void handler(S2CSyncProfessionDetailLayoutMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Replaces the layouts wholesale with whatever map arrived, with no merging.
            ProfessionDetailLayoutManager.setLayouts(message.layouts);
        });
        context.setPacketHandled(true);
    }
}
