/*
 * Turns DataPackConfig settings into one of three outcomes: the built-in pack, no pack, or an
 * external directory path. isValidDataPackPath checks that a directory holds pack.mcmeta.
 * getDataPackPathToLoad and shouldLoadBuiltinDataPack each reread the config and validate
 * separately. getLoadingStatusInfo calls both to build its text, so building the status repeats
 * the validation log messages.
 */
package site.seltazo.classbioarsenal.datapack;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;

/**
 * 数据包管理器
 * 提供数据包路径验证和管理功能
 */
public class DataPackManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String MOD_ID = "classbioarsenal";

    /**
     * 内置数据包名称
     */
    private static final String BUILTIN_DATAPACK_NAME = MOD_ID;

    /**
     * 验证外部数据包路径是否有效
     * @param dataPackPath 数据包路径
     * @return 路径是否有效
     */
    public static boolean isValidDataPackPath(String dataPackPath) {
        // A whitespace-only string such as "  " counts as empty and fails without touching the
        // filesystem.
        if (dataPackPath == null || dataPackPath.trim().isEmpty()) {
            LOGGER.debug("[{}] 数据包路径为空", MOD_ID);
            return false;
        }

        try {
            Path path = Paths.get(dataPackPath);

            // Each check logs a warning and returns false, so only the first failing condition is
            // reported.
            if (!Files.exists(path)) {
                LOGGER.warn("[{}] 数据包路径不存在: {}", MOD_ID, dataPackPath);
                return false;
            }

            if (!Files.isDirectory(path)) {
                LOGGER.warn("[{}] 数据包路径不是目录: {}", MOD_ID, dataPackPath);
                return false;
            }

            // Only the presence of pack.mcmeta is checked, not its contents.
            Path packMetaPath = path.resolve("pack.mcmeta");
            if (!Files.exists(packMetaPath)) {
                LOGGER.warn("[{}] 数据包路径中不存在 pack.mcmeta 文件: {}", MOD_ID, dataPackPath);
                return false;
            }

            LOGGER.info("[{}] 数据包路径验证成功: {}", MOD_ID, dataPackPath);
            return true;

        } catch (Exception e) {
            // Any exception, such as one from a malformed path string, is logged and turned into
            // false instead of being thrown.
            LOGGER.error("[{}] 验证数据包路径时出错: {}", MOD_ID, dataPackPath, e);
            return false;
        }
    }

    /**
     * 获取最终的数据包加载路径
     * 根据配置决定使用外部路径还是内置路径
     * @return 数据包路径，null 表示使用内置数据包，空字符串表示不加载任何数据包
     */
    public static String getDataPackPathToLoad() {
        // The order of decisions is: disabled gives null; validation on with an invalid path gives
        // null with fallback or "" without; anything else gives the configured path. Example:
        // enabled, validation on, fallback off, path "/missing" gives "".
        if (!DataPackConfig.isExternalDataPackEnabled()) {
            LOGGER.debug("[{}] 外部数据包加载已禁用，使用内置数据包", MOD_ID);
            return null;
        }

        String externalPath = DataPackConfig.getExternalDataPackPath();

        if (DataPackConfig.isValidateDataPackPath()) {
            if (!isValidDataPackPath(externalPath)) {
                LOGGER.warn("[{}] 外部数据包路径无效或不存在", MOD_ID);
                if (DataPackConfig.isFallbackToBuiltin()) {
                    LOGGER.info("[{}] 回退到内置数据包", MOD_ID);
                    return null;
                } else {
                    LOGGER.warn("[{}] 不加载任何数据包", MOD_ID);
                    return "";
                }
            }
        } else {
            // Without validation the raw string is returned even when it is empty or missing, so
            // callers must handle "" and bad paths themselves.
            LOGGER.debug("[{}] 跳过路径验证，直接使用外部数据包路径: {}", MOD_ID, externalPath);
        }

        LOGGER.info("[{}] 使用外部数据包: {}", MOD_ID, externalPath);
        return externalPath;
    }

    /**
     * 检查是否应该加载内置数据包
     * @return 是否加载内置数据包
     */
    public static boolean shouldLoadBuiltinDataPack() {
        // Returns true in exactly the cases where getDataPackPathToLoad returns null: loading
        // disabled, or validation on with an invalid path and fallback enabled.
        if (!DataPackConfig.isExternalDataPackEnabled()) {
            return true;
        }

        String externalPath = DataPackConfig.getExternalDataPackPath();

        if (DataPackConfig.isValidateDataPackPath()) {
            // Except for the case of an invalid path with fallback enabled, isValidDataPackPath
            // runs again on the next line, so its log messages appear twice.
            if (!isValidDataPackPath(externalPath) && DataPackConfig.isFallbackToBuiltin()) {
                return true;
            }
            if (isValidDataPackPath(externalPath)) {
                return false;
            }
            // 路径无效且未启用回退时不加载任何数据包
            return false;
        }

        return false;
    }

    /**
     * 输出当前数据包加载状态信息
     */
    public static String getLoadingStatusInfo() {
        StringBuilder info = new StringBuilder();
        info.append("[").append(MOD_ID).append("] 数据包加载状态:\n");
        info.append("  - 外部数据包启用: ").append(DataPackConfig.isExternalDataPackEnabled()).append("\n");
        info.append("  - 外部数据包路径: ").append(DataPackConfig.getExternalDataPackPath()).append("\n");
        info.append("  - 路径验证启用: ").append(DataPackConfig.isValidateDataPackPath()).append("\n");
        info.append("  - 回退到内置数据包: ").append(DataPackConfig.isFallbackToBuiltin()).append("\n");
        info.append("  - 加载内置数据包: ").append(shouldLoadBuiltinDataPack()).append("\n");

        // Running after shouldLoadBuiltinDataPack, this can validate the same path up to three
        // times per status build, reading the filesystem fresh each time.
        String pathToLoad = getDataPackPathToLoad();
        if (pathToLoad == null) {
            info.append("  - 将加载: 内置数据包\n");
        } else if (pathToLoad.isEmpty()) {
            info.append("  - 将加载: 无（不加载任何数据包）\n");
        } else {
            info.append("  - 将加载: 外部数据包 (").append(pathToLoad).append(")\n");
        }

        return info.toString();
    }
}
