// Stand-in for Forge's CapabilityManager (not the game): one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new HashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return INSTANCE.get(type.getType());
    }

    @SuppressWarnings("unchecked")
    synchronized <T> Capability<T> get(String name) {
        return (Capability<T>) providers.computeIfAbsent(name, Capability::new);
    }
}
