/*
 * Logs the data-pack decision at two points on the mod event bus. During common setup it logs the
 * full status text from DataPackManager, and it logs again each time server-data pack finders are
 * collected. Neither handler adds a pack to the event. Both only ask DataPackManager what it
 * decided and log the result.
 */
package site.seltazo.classbioarsenal.datapack;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.server.packs.PackType;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * 数据包加载事件处理器
 * 监听数据包加载相关事件，检查外部数据包配置并记录日志
 */
@Mod.EventBusSubscriber(modid = "classbioarsenal", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DataPackLoadingHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "classbioarsenal";

    /**
     * 通用设置事件处理
     * 在模组通用设置阶段输出数据包加载状态
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the logging to the main thread instead of the parallel setup thread.
        event.enqueueWork(() -> {
            LOGGER.info(DataPackManager.getLoadingStatusInfo());
        });
    }

    /**
     * 添加包查找器事件处理
     * 在此处检查外部数据包路径
     */
    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event also fires for client resources, and those return at once.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }

        try {
            String dataPackPath = DataPackManager.getDataPackPathToLoad();

            // These two checks follow the contract of getDataPackPathToLoad: null means use the
            // built-in pack, and "" means load no pack.
            if (dataPackPath == null) {
                LOGGER.debug("[{}] 使用内置数据包，跳过外部数据包处理", MOD_ID);
                return;
            }

            if (dataPackPath.isEmpty()) {
                LOGGER.warn("[{}] 配置指定不加载任何数据包", MOD_ID);
                return;
            }

            // A malformed string can make Paths.get throw. The catch below logs the error instead
            // of letting it leave the event.
            Path externalPath = Paths.get(dataPackPath);
            
            // A path can fail here only when validation is off. With validation on, an invalid
            // path would already have turned into null or "" above.
            if (!DataPackManager.isValidDataPackPath(dataPackPath)) {
                LOGGER.error("[{}] 外部数据包路径无效: {}", MOD_ID, dataPackPath);
                
                // This only logs. The method returns whether fallback is enabled or not.
                if (DataPackConfig.isFallbackToBuiltin()) {
                    LOGGER.info("[{}] 回退到内置数据包", MOD_ID);
                }
                return;
            }

            LOGGER.info("[{}] 已配置外部数据包加载: {}", MOD_ID, externalPath);

        } catch (Exception e) {
            LOGGER.error("[{}] 处理数据包加载事件时出错", MOD_ID, e);
        }
    }

    /**
     * 获取当前数据包加载信息
     */
    public static String getDataPackLoadingInfo() {
        return DataPackManager.getLoadingStatusInfo();
    }
}
