/*
 * Keeps one map of item profession settings keyed by item id. On a data reload it is filled from
 * the item_professions files, and on the client it is replaced from the server's list. The client
 * then reads it to add a tooltip line naming the professions tied to an item. reload and
 * applyNetworkData both clear the map first, so each load fully replaces the previous contents.
 * getAllItemConfigsAsList returns a copy of the values in map order.
 */
package site.seltazo.classbioarsenal.profession;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;

/**
 * 物品职业配置：data/<ns>/item_professions/*.json，每个文件是 ItemProfessionData 的数组。
 */
public class ItemProfessionConfigManager {
    /**
     * Default Gson maps JSON keys onto ItemProfessionData fields by their exact names.
     */
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic element type, so Gson builds ItemProfessionData objects
     * rather than generic maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<ItemProfessionData>>(){}.getType();
    // 物品ID -> 配置；同一物品后加载的覆盖先加载的
    private static final Map<String, ItemProfessionData> CONFIGS = new LinkedHashMap<>();

    public static void reload(ResourceManager resourceManager) {
        // Cleared first, so an item whose file now fails to load loses its old entry instead of
        // keeping stale values.
        CONFIGS.clear();
        Map<ResourceLocation, Resource> files = resourceManager.m_214159_("item_professions", rl -> rl.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
            try (InputStream in = entry.getValue().m_215507_();
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                List<ItemProfessionData> list = GSON.fromJson(reader, LIST_TYPE);
                // An empty file or a literal null yields a null list, which is skipped.
                if (list == null) continue;
                for (ItemProfessionData data : list) {
                    // Null entries and entries without itemId are dropped. For a duplicate id, the
                    // later value wins but keeps the map position of the first insertion.
                    if (data != null && data.itemId != null) {
                        CONFIGS.put(data.itemId, data);
                    }
                }
            } catch (Exception e) {
                Classbioarsenal.LOGGER.error("Failed to load item profession config: {}", entry.getKey(), e);
            }
        }
        Classbioarsenal.LOGGER.info("Loaded {} item profession configs", CONFIGS.size());
    }

    public static List<ItemProfessionData> getAllItemConfigsAsList() {
        // A new list, so callers cannot change the map through it.
        return new ArrayList<>(CONFIGS.values());
    }

    /**
     * 客户端：用服务器同步来的数据替换本地副本。
     */
    public static void applyNetworkData(List<ItemProfessionData> dataList) {
        CONFIGS.clear();
        if (dataList != null) {
            for (ItemProfessionData data : dataList) {
                // Entries are put in list order, which becomes the map order on the client.
                CONFIGS.put(data.itemId, data);
            }
        }
    }

    public static class ItemProfessionData {
        public String itemId;
        public List<String> professions;
        public String descriptionPrefix;
        public boolean showInLore;
        public String loreColor;

        public ItemProfessionData() {
        }
    }

    /**
     * 客户端物品提示：showInLore 的物品加一行 loreColor + descriptionPrefix + 职业显示名（", " 分隔）。
     */
    @Mod.EventBusSubscriber(modid = "classbioarsenal", value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Empty stacks get no line.
            if (stack.m_41619_()) return;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Looked up by the full "namespace:path" string, so a config's itemId must include the
            // namespace, as in "minecraft:iron_sword".
            ItemProfessionData data = id != null ? CONFIGS.get(id.toString()) : null;
            if (data == null || !data.showInLore || data.professions == null || data.professions.isEmpty()) return;

            List<String> names = new ArrayList<>();
            for (String professionId : data.professions) {
                // An unknown profession id is shown as the id itself.
                Profession profession = ProfessionManager.getProfessionByName(professionId);
                names.add(profession != null ? profession.getDisplayName() : professionId);
            }
            String color = data.loreColor != null ? data.loreColor : "";
            String prefix = data.descriptionPrefix != null ? data.descriptionPrefix : "";
            // Color and prefix are prepended as raw text. loreColor "§6", prefix "Class: " and two
            // professions shown as "Warrior" and "Mage" give "§6Class: Warrior, Mage".
            event.getToolTip().add(Component.m_237113_(color + prefix + String.join(", ", names)));
        }
    }
}
