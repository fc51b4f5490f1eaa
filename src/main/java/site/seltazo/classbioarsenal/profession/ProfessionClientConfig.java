/*
 * Declares the client-side HUD settings for the profession display as a Forge config spec and
 * registers it. The static block defines each value inside a "hud" section and then builds SPEC
 * from the shared builder. register() hands SPEC to the mod loading context so the values are read
 * from a client config file.
 */
package site.seltazo.classbioarsenal.profession;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * 职业系统客户端配置类
 */
public class ProfessionClientConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    
    // HUD设置
    public static final ForgeConfigSpec.BooleanValue ENABLE_HUD;
    public static final ForgeConfigSpec.IntValue HUD_X_OFFSET;
    public static final ForgeConfigSpec.IntValue HUD_Y_OFFSET;
    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    public static final ForgeConfigSpec.BooleanValue SHOW_BACKGROUND;
    
    static {
        // Every value defined before pop() is stored under the hud section, for example
        // hud.hudScale.
        BUILDER.push("hud");
        
        ENABLE_HUD = BUILDER
                .comment("是否启用职业HUD显示")
                .define("enableHUD", true);
        
        HUD_X_OFFSET = BUILDER
                .comment("HUD水平偏移量 (相对于屏幕中心右侧)")
                .defineInRange("hudXOffset", 10, -1000, 1000);
        
        HUD_Y_OFFSET = BUILDER
                .comment("HUD垂直偏移量 (相对于屏幕底部向上)")
                .defineInRange("hudYOffset", 49, 0, 1000);
        
        HUD_SCALE = BUILDER
                .comment("HUD缩放倍率")
                .defineInRange("hudScale", 1.0, 0.1, 5.0);
        
        SHOW_BACKGROUND = BUILDER
                .comment("是否显示HUD背景")
                .define("showBackground", true);
        
        BUILDER.pop();
        // Building must come after all the defines, because SPEC only covers values that were
        // defined before build().
        SPEC = BUILDER.build();
    }
    
    /**
     * 注册配置
     */
    public static void register() {
        // This registers the spec as a CLIENT config with an explicit file name, so the file is
        // classbioarsenal/profession-client.toml inside the config folder.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC, "classbioarsenal/profession-client.toml");
    }
}
