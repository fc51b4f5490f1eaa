/*
 * Holds the latest profession list received from the server in one static list shared by every
 * caller. setProfessions replaces the whole contents, and the getters read it by position or by
 * name.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side cache for synced profession data.
 */
public class ProfessionClientCache {
    private static final List<SyncProfessionsPacket.ProfessionData> CACHED_PROFESSIONS = new ArrayList<>();

    public static void setProfessions(List<SyncProfessionsPacket.ProfessionData> professions) {
        CACHED_PROFESSIONS.clear();
        CACHED_PROFESSIONS.addAll(professions);
    }

    public static List<SyncProfessionsPacket.ProfessionData> getProfessions() {
        // Returns a copy, so callers cannot change the cache through the result.
        return new ArrayList<>(CACHED_PROFESSIONS);
    }

    public static SyncProfessionsPacket.ProfessionData getProfessionByIndex(int index) {
        if (index < 0 || index >= CACHED_PROFESSIONS.size()) {
            // An out-of-range index returns null instead of throwing.
            return null;
        }
        return CACHED_PROFESSIONS.get(index);
    }

    public static SyncProfessionsPacket.ProfessionData getProfessionByName(String name) {
        for (SyncProfessionsPacket.ProfessionData profession : CACHED_PROFESSIONS) {
            // If two entries share a name, the first one in list order wins.
            if (profession.name.equals(name)) {
                return profession;
            }
        }
        return null;
    }

    public static int size() {
        return CACHED_PROFESSIONS.size();
    }

    public static void clear() {
        CACHED_PROFESSIONS.clear();
    }
}
