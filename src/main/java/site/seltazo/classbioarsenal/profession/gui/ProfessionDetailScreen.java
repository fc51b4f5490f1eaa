/*
 * Shows one profession's detail page and lets the player choose it. The constructor looks up the
 * profession and its optional detail layout by id once. Button setup reads the player's profession
 * variables to decide whether selection is allowed, then places the select and back buttons from
 * the layout or from fixed defaults. Rendering either reports an unknown profession, walks the
 * layout's elements top to bottom with a running y cursor that each element renderer advances and
 * returns, or shows a hint naming the JSON file to create. Displayed text passes through
 * replaceVariables, which fills profession, level, prerequisite and attribute placeholders.
 */
package site.seltazo.classbioarsenal.profession.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.profession.DetailPageElement;
import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayout;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionLayout;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.network.C2SSelectProfessionMessage;
import site.seltazo.classbioarsenal.profession.network.ModVariables;

public class ProfessionDetailScreen extends Screen {
   private final Screen parent;
   private final String professionId;
   /**
    * Null when the id matches no profession; rendering checks this before anything reads from it.
    */
   private Profession profession;
   /**
    * Null when no detail layout exists for the id; both buttons then use fixed defaults and
    * rendering shows the setup hint.
    */
   private ProfessionDetailLayout customLayout;

   public ProfessionDetailScreen(Screen parent, String professionId) {
      super(Component.m_237113_("职业详情"));
      this.parent = parent;
      this.professionId = professionId;
      this.profession = ProfessionManager.getProfessionByName(professionId);
      this.customLayout = ProfessionDetailLayoutManager.getLayout(professionId);
   }

   protected void m_7856_() {
      super.m_7856_();
      // Without the capability a fresh PlayerVariables stands in, so the checks below run against
      // its initial values instead of failing.
      ModVariables.PlayerVariables vars = this.f_96541_.f_91074_.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new ModVariables.PlayerVariables());
      boolean canSelect = false;
      // canSelect stays false for an unknown profession id.
      if (this.profession != null) {
         Profession currentProfession = null;
         if (vars.hasProfession()) {
            currentProfession = ProfessionManager.getProfessionByName(vars.professionName);
         }

         if (!this.profession.isNormal()) {
            // An advanced profession needs the player's current profession as its parent, at the required level
            Iterator<ProfessionLayout> iterator = ProfessionLayoutManager.getLayouts().values().iterator();

            while(iterator.hasNext()) {
               ProfessionLayout pl = iterator.next();
               // Example: the player holds warrior at level 10 and the warrior layout lists knight
               // with 5; that layout matches and 10 >= 5, so knight becomes selectable. A layout
               // that lists knight but belongs to another profession is ignored.
               if (pl.getChildren().containsKey(this.profession.getName()) && pl.getProfessionId().equals(vars.professionName)) {
                  int requiredLevel = pl.getChildren().get(this.profession.getName());
                  if (vars.professionLevel >= requiredLevel) {
                     canSelect = true;
                     break;
                  }
               }
            }
         } else if (!vars.hasProfession()) {
            // A normal profession is selectable only by a player with no profession yet; a player
            // already holding any profession, normal or advanced, leaves canSelect false.
            canSelect = true;
         } else if (currentProfession != null && currentProfession.isNormal()) {
            canSelect = false;
         }
      }

      // Choosing the profession already held is never allowed, whatever the checks above decided.
      if (vars.professionName.equals(this.professionId)) {
         canSelect = false;
      }

      if (this.customLayout != null && this.customLayout.getSelectButton() != null) {
         ProfessionDetailLayout.ButtonConfig config = this.customLayout.getSelectButton();
         // The configured x is an offset from the screen centre and the configured y an offset
         // from the bottom edge. Example: screen 320×240, config x 0, y -40, width 100 gives x 160
         // - 50 = 110 and y 200.
         int x = this.f_96543_ / 2 + config.getX() - config.getWidth() / 2;
         int y = this.f_96544_ + config.getY();
         Button.Builder selectBuilder = Button.m_253074_(Component.m_237113_(config.getText()), (button) -> {
            // Only the profession id is sent; canSelect decides just whether this button can be
            // clicked.
            Classbioarsenal.PACKET_HANDLER.sendToServer(new C2SSelectProfessionMessage(this.professionId));
            this.m_7379_();
         }).m_252987_(x, y, config.getWidth(), config.getHeight());
         Button selectBtn = selectBuilder.m_253136_();
         // A layout-defined select button is enabled only when the player may select and the
         // layout's enabled flag is also set.
         selectBtn.f_93623_ = canSelect && config.isEnabled();
         this.m_142416_(selectBtn);
      } else {
         Button.Builder selectBuilder = Button.m_253074_(Component.m_237113_("选择职业"), (button) -> {
            Classbioarsenal.PACKET_HANDLER.sendToServer(new C2SSelectProfessionMessage(this.professionId));
            this.m_7379_();
         }).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 40, 100, 20);
         Button selectBtn = selectBuilder.m_253136_();
         selectBtn.f_93623_ = canSelect;
         this.m_142416_(selectBtn);
      }

      if (this.customLayout != null && this.customLayout.getBackButton() != null) {
         ProfessionDetailLayout.ButtonConfig config = this.customLayout.getBackButton();
         int x = this.f_96543_ / 2 + config.getX() - config.getWidth() / 2;
         int y = this.f_96544_ + config.getY();
         Button.Builder backBuilder = Button.m_253074_(Component.m_237113_(config.getText()), (button) -> {
            // Leads back to the parent screen given to the constructor.
            this.f_96541_.m_91152_(this.parent);
         }).m_252987_(x, y, config.getWidth(), config.getHeight());
         Button backBtn = backBuilder.m_253136_();
         // Only a layout-defined back button can be disabled; the default back button below keeps
         // its built state.
         backBtn.f_93623_ = config.isEnabled();
         this.m_142416_(backBtn);
      } else {
         Button.Builder backBuilder = Button.m_253074_(Component.m_237113_("返回"), (button) -> {
            this.f_96541_.m_91152_(this.parent);
         }).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 65, 100, 20);
         this.m_142416_(backBuilder.m_253136_());
      }

   }

   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(graphics);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      // Three outcomes: an error line for an unknown id, the custom layout when it has at least
      // one element, otherwise the display name plus a hint about the missing file.
      if (this.profession == null) {
         graphics.m_280137_(this.f_96547_, "未找到职业数据: " + this.professionId, this.f_96543_ / 2, 50, -43691);
      } else if (this.customLayout != null && this.customLayout.getElements() != null && !this.customLayout.getElements().isEmpty()) {
         this.renderCustomLayout(graphics);
      } else {
         graphics.m_280137_(this.f_96547_, this.profession.getDisplayName(), this.f_96543_ / 2, 40, -1);
         graphics.m_280137_(this.f_96547_, "此职业尚未配置详情页面", this.f_96543_ / 2, 60, -22016);
         // The hint and the file-name line tell where to put a detail layout named after the
         // profession id.
         graphics.m_280137_(this.f_96547_, "请在 profession_layouts/details/ 创建配置文件", this.f_96543_ / 2, 75, -3355444);
         graphics.m_280137_(this.f_96547_, "文件名: " + this.professionId + ".json", this.f_96543_ / 2, 90, -3355444);
      }

   }

   private void renderCustomLayout(GuiGraphics graphics) {
      // Each renderer draws at the cursor and returns the next free y. Example: a TITLE at 20
      // returns 32, then a TEXT that wraps to three lines returns 62.
      int currentY = 20;
      Iterator<DetailPageElement> iterator = this.customLayout.getElements().iterator();

      while(iterator.hasNext()) {
         DetailPageElement element = iterator.next();
         // Null elements and elements without a type are skipped and take no space.
         if (element != null && element.getType() != null) {
            switch(element.getType()) {
            case TITLE:
               currentY = this.renderTitle(graphics, element, currentY);
               break;
            case TEXT:
               currentY = this.renderText(graphics, element, currentY);
               break;
            case SECTION_HEADER:
               currentY = this.renderSectionHeader(graphics, element, currentY);
               break;
            case ATTRIBUTE_LIST:
               currentY = this.renderAttributeList(graphics, element, currentY);
               break;
            case INFO_LIST:
               currentY = this.renderInfoList(graphics, element, currentY);
               break;
            case ICON:
               currentY = this.renderIcon(graphics, element, currentY);
               break;
            case DIVIDER:
               currentY = this.renderDivider(graphics, element, currentY);
               break;
            case SPACER:
               // A spacer draws nothing and only pushes later elements down by its height.
               currentY += element.getHeight();
            }
         }
      }
   }

   private int renderTitle(GuiGraphics graphics, DetailPageElement element, int y) {
      String text = this.replaceVariables(element.getContent(), this.profession);
      // For CENTER this x is the screen centre and goes to the centred draw; for other alignments
      // it is the left edge.
      int x = this.getAlignedX(element.getAlign(), this.f_96547_.m_92895_(text));
      if (element.getAlign() == DetailPageElement.Alignment.CENTER) {
         graphics.m_280137_(this.f_96547_, text, x, y, element.getColorInt());
      } else {
         graphics.m_280056_(this.f_96547_, text, x, y, element.getColorInt(), false);
      }

      // A title always advances 12 px, whatever its length or alignment.
      return y + 12;
   }

   private int renderText(GuiGraphics graphics, DetailPageElement element, int y) {
      String text = this.replaceVariables(element.getContent(), this.profession);
      // Wrapping is capped at the screen width minus 40, matching the 20 px margins of
      // getAlignedX. Example: wrap width 300 on a 280-wide screen wraps at 240.
      int wrapWidth = Math.min(element.getWrapWidth(), this.f_96543_ - 40);
      List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text), wrapWidth);
      Iterator<FormattedCharSequence> iterator = lines.iterator();

      while(iterator.hasNext()) {
         FormattedCharSequence line = iterator.next();
         if (element.getAlign() == DetailPageElement.Alignment.CENTER) {
            graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, element.getColorInt());
         } else {
            int x = this.getAlignedX(element.getAlign(), this.f_96547_.m_92724_(line));
            graphics.m_280649_(this.f_96547_, line, x, y, element.getColorInt(), false);
         }

         // Each wrapped line advances 10 px, so text height grows with the wrapped line count.
         y += 10;
      }

      return y;
   }

   private int renderSectionHeader(GuiGraphics graphics, DetailPageElement element, int y) {
      String text = this.replaceVariables(element.getContent(), this.profession);
      // The decorator is placed on both sides of the text, e.g. decorator "==" and text "Skills"
      // give "== Skills ==", always drawn centred.
      String fullText = element.getDecorator() + " " + text + " " + element.getDecorator();
      graphics.m_280137_(this.f_96547_, fullText, this.f_96543_ / 2, y, element.getColorInt());
      return y + 12;
   }

   private int renderAttributeList(GuiGraphics graphics, DetailPageElement element, int y) {
      // The element's content is not used; one line is drawn for each attribute bonus of the
      // profession, and an empty bonus list takes no height.
      Iterator<Profession.AttributeBonus> iterator = this.profession.getAttributeBonuses().iterator();

      while(iterator.hasNext()) {
         Profession.AttributeBonus bonus = iterator.next();
         String attrName = bonus.getAttributeId().m_135815_();
         // Example: a bonus whose id path is max_health with 0.5 per level shows as "max_health:
         // +0.5/级".
         String text = attrName + ": +" + bonus.getAmountPerLevel() + "/级";
         if (element.getAlign() == DetailPageElement.Alignment.CENTER) {
            graphics.m_280137_(this.f_96547_, text, this.f_96543_ / 2, y, element.getColorInt());
         } else {
            int x = this.getAlignedX(element.getAlign(), this.f_96547_.m_92895_(text));
            graphics.m_280056_(this.f_96547_, text, x, y, element.getColorInt(), false);
         }

         y += 12;
      }

      return y;
   }

   private int renderInfoList(GuiGraphics graphics, DetailPageElement element, int y) {
      Iterator<String> itemIterator = element.getItems().iterator();

      while(itemIterator.hasNext()) {
         String item = itemIterator.next();
         // Each item gets a bullet, has its placeholders filled and wraps on its own, so long
         // items continue on following lines under the same bullet.
         String text = "• " + this.replaceVariables(item, this.profession);
         int wrapWidth = Math.min(element.getWrapWidth(), this.f_96543_ - 40);
         List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text), wrapWidth);
         Iterator<FormattedCharSequence> lineIterator = lines.iterator();

         while(lineIterator.hasNext()) {
            FormattedCharSequence line = lineIterator.next();
            if (element.getAlign() == DetailPageElement.Alignment.CENTER) {
               graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, element.getColorInt());
            } else {
               int x = this.getAlignedX(element.getAlign(), this.f_96547_.m_92724_(line));
               graphics.m_280649_(this.f_96547_, line, x, y, element.getColorInt(), false);
            }

            y += 10;
         }
      }

      return y;
   }

   private int renderDivider(GuiGraphics graphics, DetailPageElement element, int y) {
      int width = Math.min(element.getWrapWidth(), this.f_96543_ - 40);
      // The bar is centred: on a 320-wide screen with wrap width 200 it runs from x 60 to 260.
      int startX = (this.f_96543_ - width) / 2;
      graphics.m_280509_(startX, y, startX + width, y + 1, element.getColorInt());
      // The cursor moves by the element's height, not by the 1 px thickness of the bar.
      return y + element.getHeight();
   }

   private int renderIcon(GuiGraphics graphics, DetailPageElement element, int y) {
      try {
         ResourceLocation itemRl = ResourceLocation.parse(element.getItemId());
         ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(itemRl));
         // The item is centred by taking 8, half of the 16 px item width, off the screen centre.
         int x = this.f_96543_ / 2 - 8;
         graphics.m_280480_(stack, x, y);
         return y + 18;
      } catch (Exception e) {
         Classbioarsenal.LOGGER.error("Failed to render icon: {}", element.getItemId(), e);
         return y;
      }
   }

   // Left edge for text of the given width; RIGHT ends the text at the right margin.
   private int getAlignedX(DetailPageElement.Alignment align, int width) {
      // Example on a 320-wide screen with 50-wide text: LEFT gives 20, RIGHT 320 - 20 - 50 = 250,
      // and any other value the centre 160.
      switch(align) {
      case LEFT:
         return 20;
      case RIGHT:
         return this.f_96543_ - 20 - width;
      default:
         return this.f_96543_ / 2;
      }
   }

   private String replaceVariables(String text, Profession p) {
      // Null or empty text becomes an empty string, so renderers never receive null.
      if (text != null && !text.isEmpty()) {
         String result = text.replace("{profession_name}", p.getDisplayName());
         result = result.replace("{max_level}", String.valueOf(p.getMaxLevel()));
         // Prerequisites are always looked up for this screen's profession, not for p.
         List<String> prereqs = this.getPrerequisites();
         if (!prereqs.isEmpty()) {
            // Example: two parents give "Warrior (Lv.5) 或 Mage (Lv.10)"; with no parents the
            // placeholder becomes "无".
            result = result.replace("{prerequisites}", String.join(" 或 ", prereqs));
         } else {
            result = result.replace("{prerequisites}", "无");
         }

         // %attribute_path% placeholders are replaced with the per-level bonus amount
         Iterator<Profession.AttributeBonus> iterator = p.getAttributeBonuses().iterator();

         while(iterator.hasNext()) {
            Profession.AttributeBonus bonus = iterator.next();
            // Example: a bonus with id path max_health and 0.5 per level turns "%max_health%" into
            // "0.5".
            String key = "%" + bonus.getAttributeId().m_135815_() + "%";
            result = result.replace(key, String.valueOf(bonus.getAmountPerLevel()));
         }

         return result;
      } else {
         return "";
      }
   }

   /**
    * Scans every tree layout for parents that list this profession as a child. Each parent that
    * exists as a profession adds its display name and required level, e.g. "Warrior (Lv.5)". Order
    * follows the layout map's iteration.
    */
   private List<String> getPrerequisites() {
      List<String> prerequisites = new ArrayList<>();
      Iterator<ProfessionLayout> iterator = ProfessionLayoutManager.getLayouts().values().iterator();

      while(iterator.hasNext()) {
         ProfessionLayout pl = iterator.next();
         if (pl.getChildren().containsKey(this.profession.getName())) {
            Profession parentProf = ProfessionManager.getProfessionByName(pl.getProfessionId());
            if (parentProf != null) {
               int reqLevel = pl.getChildren().get(this.profession.getName());
               prerequisites.add(parentProf.getDisplayName() + " (Lv." + reqLevel + ")");
            }
         }
      }

      return prerequisites;
   }
}
