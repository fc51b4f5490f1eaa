/*
 * Declares the mod's data-pack loading options as a Forge common config in the "datapack_loading"
 * section and exposes each one through a getter that reads its current value. The static block
 * defines every key on one shared builder and then builds the spec. register() ties the spec to
 * its TOML file. DataPackManager and DataPackLoadingHandler read these getters to choose between
 * an external pack, the built-in pack, or no pack.
 */
package site.seltazo.classbioarsenal.datapack;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * 数据包加载配置
 * 提供外部数据包加载相关的配置选项
 */
public class DataPackConfig {

    /**
     * The static block mutates this shared builder. Each define must come between push and pop,
     * and before build, or the key lands outside the section or outside SPEC.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    /**
     * 外部数据包路径
     * 默认为空，表示使用模组内置数据包
     */
    public static final ForgeConfigSpec.ConfigValue<String> EXTERNAL_DATA_PACK_PATH;

    /**
     * 是否启用外部数据包加载
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXTERNAL_DATA_PACK;

    /**
     * 外部数据包加载失败时是否回退到内置数据包
     */
    public static final ForgeConfigSpec.BooleanValue FALLBACK_TO_BUILTIN;

    /**
     * 是否验证数据包路径
     */
    public static final ForgeConfigSpec.BooleanValue VALIDATE_DATA_PACK_PATH;
    
    /**
     * 是否启用了编码覆盖
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ENCODING_OVERRIDE;
    
    /**
     * 外部数据包使用的编码
     */
    public static final ForgeConfigSpec.ConfigValue<String> EXTERNAL_DATA_PACK_ENCODING;

    static {
        // Opening the section first means every key defined below is stored under the
        // "datapack_loading" table in the file.
        BUILDER.push("datapack_loading");

        ENABLE_EXTERNAL_DATA_PACK = BUILDER
                .comment("是否启用外部数据包加载")
                .comment("设置为 true 时，将尝试从配置的外部路径加载数据包")
                .define("enableExternalDataPack", false);

        // The default is an empty string. If loading is enabled and validation is off,
        // getDataPackPathToLoad returns this value unchanged. So enabled=true, validate=false,
        // path="" reaches the handler as "", which logs "load no data pack".
        EXTERNAL_DATA_PACK_PATH = BUILDER
                .comment("外部数据包路径")
                .comment("示例: C:\\path\\to\\external\\datapack 或 /home/user/datapack")
                .comment("路径应指向数据包根目录（包含 pack.mcmeta 文件的目录）")
                .comment("留空则使用模组内置数据包")
                .define("externalDataPackPath", "");

        VALIDATE_DATA_PACK_PATH = BUILDER
                .comment("是否验证数据包路径有效性")
                .comment("启用时，将检查路径是否存在且包含有效的 pack.mcmeta 文件")
                .define("validateDataPackPath", true);

        FALLBACK_TO_BUILTIN = BUILDER
                .comment("外部数据包加载失败时是否回退到内置数据包")
                .comment("设置为 true 时，若外部路径无效或加载失败，将使用模组内置数据包")
                .comment("设置为 false 时，若外部路径无效或加载失败，将不加载任何数据包")
                .define("fallbackToBuiltin", true);
                
        // Unlike the keys above, these two keys have no descriptive comment lines in the generated
        // file.
        ENABLE_ENCODING_OVERRIDE = BUILDER
                .define("enableEncodingOverride", false);
        
        EXTERNAL_DATA_PACK_ENCODING = BUILDER
                .define("externalDataPackEncoding", "UTF-8");

        BUILDER.pop();

        // Build runs after pop so the section is closed. SPEC is final and is assigned only here.
        SPEC = BUILDER.build();
    }

    /**
     * 注册配置
     */
    public static void register() {
        // The COMMON type together with this relative file name places the file in a
        // classbioarsenal subfolder.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                SPEC,
                "classbioarsenal/datapack-common.toml"
        );
    }

    /**
     * 检查是否启用了外部数据包加载
     */
    public static boolean isExternalDataPackEnabled() {
        // Each getter reads the live config value and caches nothing, so a reloaded config shows
        // up on the next call.
        return ENABLE_EXTERNAL_DATA_PACK.get();
    }

    /**
     * 获取外部数据包路径
     */
    public static String getExternalDataPackPath() {
        return EXTERNAL_DATA_PACK_PATH.get();
    }

    /**
     * 检查是否需要验证数据包路径
     */
    public static boolean isValidateDataPackPath() {
        return VALIDATE_DATA_PACK_PATH.get();
    }

    /**
     * 检查是否启用内置数据包回退
     */
    public static boolean isFallbackToBuiltin() {
        return FALLBACK_TO_BUILTIN.get();
    }
    
    /**
     * 检查是否启用编码覆盖
     */
    public static boolean isEncodingOverrideEnabled() {
        return ENABLE_ENCODING_OVERRIDE.get();
    }
    
    /**
     * 获取外部数据包强制编码
     */
    public static String getExternalDataPackEncoding() {
        return EXTERNAL_DATA_PACK_ENCODING.get();
    }
}
