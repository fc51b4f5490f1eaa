/*
 * Defines the affix-details key binding, bound to U by default under the mod's own category. It
 * registers the binding during client key-mapping registration so players can rebind it.
 * ClientGameEvents polls this same instance to switch tooltips into the detailed view.
 */
package site.seltazo.classbioarsenal.weapon;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "classbioarsenal", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientEventHandler {
    public static final KeyMapping AFFIX_DETAILS_KEY = new KeyMapping(
        "key.classbioarsenal.affix_details", 
        InputConstants.Type.KEYSYM, 
        GLFW.GLFW_KEY_U, 
        "key.categories.classbioarsenal"
    );

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(AFFIX_DETAILS_KEY);
    }
}
