/*
 * Draws a three-line profession panel on the in-game HUD showing profession name, level and
 * experience, but only when the client config enables it and the local player has a profession.
 * Scale, position offsets and the optional background all come from the client config on every
 * call.
 */
package site.seltazo.classbioarsenal.profession.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import site.seltazo.classbioarsenal.api.ProfessionAPI;
import site.seltazo.classbioarsenal.profession.ProfessionClientConfig;
import site.seltazo.classbioarsenal.profession.ProfessionHelper;

public class ProfessionHUDOverlay implements IGuiOverlay {
   public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int width, int height) {
      if (ProfessionClientConfig.ENABLE_HUD.get()) {
         Minecraft minecraft = Minecraft.m_91087_();
         Player player = minecraft.f_91074_;
         if (player != null) {
            ProfessionHelper.PlayerProfessionInfo info = ProfessionAPI.getProfessionInfo(player);
            if (info != null && info.hasProfession()) {
               float scale = ProfessionClientConfig.HUD_SCALE.get().floatValue();
               int xOffset = ProfessionClientConfig.HUD_X_OFFSET.get();
               int yOffset = ProfessionClientConfig.HUD_Y_OFFSET.get();
               boolean showBackground = ProfessionClientConfig.SHOW_BACKGROUND.get();
               // The anchor is the bottom line's top-left corner: xOffset from the screen centre,
               // yOffset up from the bottom edge.
               int x = width / 2 + xOffset;
               int y = height - yOffset;
               String professionText = "职业: " + info.getProfessionDisplayName();
               String levelText = "等级: " + info.getLevel();
               String expText = "经验: " + info.getCurrentExp() + " / " + info.getMaxExp();
               int textWidth = Math.max(minecraft.f_91062_.m_92895_(professionText), Math.max(minecraft.f_91062_.m_92895_(levelText), minecraft.f_91062_.m_92895_(expText)));
               guiGraphics.m_280168_().m_85836_();
               // The pose is scaled, so the anchor is divided by the scale to keep it at the same
               // screen point. Example: scale 2 and x 200 give scaledX 100, which lands back at
               // 200 on screen.
               guiGraphics.m_280168_().m_85841_(scale, scale, scale);
               float scaledX = x / scale;
               float scaledY = y / scale;
               if (showBackground) {
                  int padding = 4;
                  // The background covers the widest of the three lines plus 4 px padding, from
                  // the top line at -20 down to the bottom of the last line at +10.
                  guiGraphics.m_280509_((int)scaledX - padding, (int)scaledY - 20 - padding, (int)scaledX + textWidth + padding, (int)scaledY + 10 + padding, -2013265920);
               }

               // The shader colour is reset before drawing so the text uses only its own colours.
               RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
               guiGraphics.m_280488_(minecraft.f_91062_, professionText, (int)scaledX, (int)scaledY - 20, 5636095);
               guiGraphics.m_280488_(minecraft.f_91062_, levelText, (int)scaledX, (int)scaledY - 10, 16777045);
               guiGraphics.m_280488_(minecraft.f_91062_, expText, (int)scaledX, (int)scaledY, 5635925);
               // Popping the pose keeps the scale from reaching later HUD elements.
               guiGraphics.m_280168_().m_85849_();
            }
         }
      }
   }
}
