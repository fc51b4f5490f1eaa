/*
 * Loads profession detail-page layouts from every JSON file under profession_layouts/details and
 * keeps them in one static map shared by all callers. On reload, apply() clears the map and parses
 * each file with Gson into a ProfessionDetailLayout. The static getters read that map, and
 * setLayouts() replaces its whole contents. Because the map is static, whichever of apply() or
 * setLayouts() ran last decides what getLayout() and hasCustomLayout() see.
 */
package site.seltazo.classbioarsenal.profession;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import site.seltazo.classbioarsenal.Classbioarsenal;

/**
 * 职业详情页布局管理器
 * 加载详情页布局JSON文件
 */
public class ProfessionDetailLayoutManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // 存储所有加载的详情页布局
    private static final Map<String, ProfessionDetailLayout> LAYOUTS = new HashMap<>();
    
    public ProfessionDetailLayoutManager() {
        super(GSON, "profession_layouts/details");
    }
    
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first means a layout whose file was removed disappears after reload instead of
        // lingering.
        LAYOUTS.clear();
        
        // 遍历所有加载的JSON资源
        for (Map.Entry<ResourceLocation, JsonElement> entry : object.entrySet()) {
            ResourceLocation id = entry.getKey();
            
            try {
                // 解析布局
                ProfessionDetailLayout layout = GSON.fromJson(entry.getValue(), ProfessionDetailLayout.class);
                
                // Gson returns null for a JSON null value, and such entries are skipped without a
                // log line.
                if (layout != null) {
                    // 如果布局中的职业ID为空，使用文件名作为职业ID
                    String professionId = id.m_135815_();
                    // The map key always comes from id.m_135815_(), even when the layout carries
                    // its own non-empty professionId, so lookups must use that value. Two ids with
                    // the same m_135815_ value leave only the later layout.
                    if (layout.getProfessionId() == null || layout.getProfessionId().isEmpty()) {
                        layout.setProfessionId(professionId);
                    }
                    
                    // 存储布局
                    LAYOUTS.put(professionId, layout);
                    Classbioarsenal.LOGGER.info("Loaded profession detail layout: {}", professionId);
                }
            } catch (Exception e) {
                // A file that fails to parse is logged and skipped, and the remaining files still
                // load.
                Classbioarsenal.LOGGER.error("Failed to load profession detail layout: {}", id, e);
            }
        }
        
        Classbioarsenal.LOGGER.info("Loaded {} profession detail layouts", LAYOUTS.size());
    }
    
    /**
     * 获取职业详情页布局
     */
    public static ProfessionDetailLayout getLayout(String professionId) {
        return LAYOUTS.get(professionId);
    }
    
    /**
     * 获取所有布局
     */
    public static Map<String, ProfessionDetailLayout> getLayouts() {
        // Returns the live map, not a copy, so changes made by a caller alter what every lookup
        // sees.
        return LAYOUTS;
    }
    
    /**
     * 设置布局（供客户端使用，从服务器同步）
     */
    public static void setLayouts(Map<String, ProfessionDetailLayout> layouts) {
        LAYOUTS.clear();
        // A null argument just leaves the map empty.
        if (layouts != null) {
            LAYOUTS.putAll(layouts);
        }
        Classbioarsenal.LOGGER.info("Client-side profession detail layouts updated from server: {} layouts", LAYOUTS.size());
    }
    
    /**
     * 检查是否有自定义布局
     */
    public static boolean hasCustomLayout(String professionId) {
        return LAYOUTS.containsKey(professionId);
    }
}
