/*
 * Builds the profession tree from the reload data under profession_layouts, reading only the entry
 * classbioarsenal:tree_layout, which must be a JSON array of node objects. Each object becomes a
 * ProfessionLayout stored by its professionId in a static map. getLayouts() exposes that live map
 * and setLayouts() replaces its contents. apply() clears the map on every reload, so a missing or
 * non-array tree_layout leaves it empty.
 */
package site.seltazo.classbioarsenal.profession;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import site.seltazo.classbioarsenal.Classbioarsenal;

public class ProfessionLayoutManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, ProfessionLayout> LAYOUTS = new HashMap<>();

    public ProfessionLayoutManager() {
        super(GSON, "profession_layouts");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        LAYOUTS.clear();
        
        // Look for the specific tree_layout.json file
        ResourceLocation target = ResourceLocation.fromNamespaceAndPath("classbioarsenal", "tree_layout");
        // Other JSON files in the folder are loaded by the base class but ignored here.
        JsonElement element = object.get(target);
        
        if (element != null) {
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(item -> {
                    // professionId, x, y and iconItemId are required. A missing field makes get()
                    // return null, and the resulting exception drops just this item with a log
                    // entry while the other items still load.
                    try {
                        JsonObject json = item.getAsJsonObject();
                        String id = json.get("professionId").getAsString();
                        int x = json.get("x").getAsInt();
                        int y = json.get("y").getAsInt();
                        String icon = json.get("iconItemId").getAsString();
                        
                        ProfessionLayout layout = new ProfessionLayout(id, x, y, icon);
                        
                        if (json.has("description")) {
                            layout.setDescription(json.get("description").getAsString());
                        }
                        
                        if (json.has("children")) {
                            JsonElement childrenElem = json.get("children");
                            // Two forms are accepted. The first is an array of child ids, each
                            // given required level 0. The second is an object mapping child id to
                            // data: for example {"mage": {"parentLevel": 3}} gives
                            // addChild("mage", 3), and a child without parentLevel gets 0.
                            if (childrenElem.isJsonArray()) {
                                childrenElem.getAsJsonArray().forEach(child -> {
                                    layout.addChild(child.getAsString(), 0); // Default required level 0 if simple string
                                });
                            } else if (childrenElem.isJsonObject()) {
                                JsonObject childrenObj = childrenElem.getAsJsonObject();
                                for (String childId : childrenObj.keySet()) {
                                    // Each value must be an object, otherwise getAsJsonObject
                                    // throws and the whole item is skipped.
                                    JsonObject childData = childrenObj.getAsJsonObject(childId);
                                    int reqLevel = childData.has("parentLevel") ? childData.get("parentLevel").getAsInt() : 0;
                                    layout.addChild(childId, reqLevel);
                                }
                            }
                        }
                        
                        // A later item with the same professionId replaces the earlier one.
                        LAYOUTS.put(id, layout);
                    } catch (Exception e) {
                        Classbioarsenal.LOGGER.error("Failed to parse profession layout item", e);
                    }
                });
            }
        }
        
        Classbioarsenal.LOGGER.info("Loaded " + LAYOUTS.size() + " profession layouts from tree_layout.json.");
    }

    public static Map<String, ProfessionLayout> getLayouts() {
        return LAYOUTS;
    }
    
    public static void setLayouts(Map<String, ProfessionLayout> newLayouts) {
        LAYOUTS.clear();
        LAYOUTS.putAll(newLayouts);
    }
}
