/*
 * Draws the profession tree from the loaded layouts: each profession is an 18 px slot at its
 * layout position plus a pan offset, with elbow lines from each parent to its children. Node
 * highlights show the player's current profession and the ones they may choose next, using the
 * same parent-level rules as the detail screen. A left click on a node opens that profession's
 * detail screen with this tree as its parent; a left click elsewhere starts a drag that pans the
 * tree until the button is released.
 */
package site.seltazo.classbioarsenal.profession.gui;

import java.util.Iterator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionLayout;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.network.ModVariables;

public class ProfessionTreeScreen extends Screen {
   private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
   /**
    * Pan offsets added to every layout coordinate in drawing and hit-testing; because the detail
    * screen returns to this same instance, the pan is kept.
    */
   private double scrollX = 0.0;
   private double scrollY = 0.0;
   /**
    * Set by a left click on empty space and cleared on left release; only while it is set do drag
    * events move the tree.
    */
   private boolean isDragging = false;
   private double lastMouseX;
   private double lastMouseY;

   public ProfessionTreeScreen() {
      super(Component.m_237113_("职业树"));
   }

   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(graphics);
      this.renderConnections(graphics);
      this.renderNodes(graphics, mouseX, mouseY);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
   }

   private void renderConnections(GuiGraphics graphics) {
      Iterator<ProfessionLayout> layoutIterator = ProfessionLayoutManager.getLayouts().values().iterator();

      while(layoutIterator.hasNext()) {
         ProfessionLayout layout = layoutIterator.next();
         // Adding 9, half the 18 px node size, starts the line at the node's centre.
         int startX = (int)(layout.getX() + this.scrollX + 9.0);
         int startY = (int)(layout.getY() + this.scrollY + 9.0);
         Iterator<String> childIterator = layout.getChildren().keySet().iterator();

         while(childIterator.hasNext()) {
            String childId = childIterator.next();
            // A child with no layout of its own draws no line.
            ProfessionLayout childLayout = ProfessionLayoutManager.getLayouts().get(childId);
            if (childLayout != null) {
               // Elbow line: horizontal from the parent's centre, then vertical down to the child's centre
               int endX = (int)(childLayout.getX() + this.scrollX + 9.0);
               int endY = (int)(childLayout.getY() + this.scrollY + 9.0);
               graphics.m_280509_(startX, startY, endX, startY + 1, -1996488705);
               graphics.m_280509_(endX, startY, endX + 1, endY, -1996488705);
            }
         }
      }

   }

   private void renderNodes(GuiGraphics graphics, int mouseX, int mouseY) {
      ModVariables.PlayerVariables vars = this.f_96541_.f_91074_.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new ModVariables.PlayerVariables());
      String currentProf = vars.professionName;

      Iterator<ProfessionLayout> layoutIterator = ProfessionLayoutManager.getLayouts().values().iterator();

      while(layoutIterator.hasNext()) {
         ProfessionLayout layout = layoutIterator.next();
         int renderX = (int)(layout.getX() + this.scrollX);
         int renderY = (int)(layout.getY() + this.scrollY);
         graphics.m_280218_(SLOT_TEXTURE, renderX, renderY, 7, 7, 18, 18);
         // The current profession is never marked available, so it only gets the selected
         // highlight.
         boolean isSelected = layout.getProfessionId().equals(currentProf);
         boolean isAvailable = false;
         Profession profession = ProfessionManager.getProfessionByName(layout.getProfessionId());
         // Advanced nodes need the current profession as a parent at its required level; normal
         // nodes are available only while the player has no profession.
         if (profession != null && !isSelected) {
            if (!profession.isNormal()) {
               Iterator<ProfessionLayout> parentIterator = ProfessionLayoutManager.getLayouts().values().iterator();

               while(parentIterator.hasNext()) {
                  ProfessionLayout pl = parentIterator.next();
                  if (pl.getChildren().containsKey(profession.getName()) && pl.getProfessionId().equals(currentProf)) {
                     int requiredLevel = pl.getChildren().get(profession.getName());
                     if (vars.professionLevel >= requiredLevel) {
                        isAvailable = true;
                        break;
                     }
                  }
               }
            } else if (!vars.hasProfession()) {
               isAvailable = true;
            }
         }

         // The selected highlight takes precedence over the available one; other nodes are left
         // unframed.
         if (isSelected) {
            this.renderHighlight(graphics, renderX, renderY, -16711936);
         } else if (isAvailable) {
            this.renderHighlight(graphics, renderX, renderY, -256);
         }

         ResourceLocation itemRl = ResourceLocation.parse(layout.getIconItemId());
         ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(itemRl));
         // The icon sits 1 px inside the slot so it stays inside the 1 px highlight frame.
         graphics.m_280480_(stack, renderX + 1, renderY + 1);
         // The hover test includes both edges, and unknown professions get no tooltip.
         if (mouseX >= renderX && mouseX <= renderX + 18 && mouseY >= renderY && mouseY <= renderY + 18 && profession != null) {
            graphics.m_280557_(this.f_96547_, Component.m_237113_(profession.getDisplayName()), mouseX, mouseY);
         }
      }
   }

   private void renderHighlight(GuiGraphics graphics, int x, int y, int color) {
      graphics.m_280509_(x, y, x + 18, y + 1, color);
      graphics.m_280509_(x, y + 17, x + 18, y + 18, color);
      graphics.m_280509_(x, y, x + 1, y + 18, color);
      graphics.m_280509_(x + 17, y, x + 18, y + 18, color);
   }

   public boolean m_6375_(double mouseX, double mouseY, int button) {
      if (button == 0) {
         Iterator<ProfessionLayout> layoutIterator = ProfessionLayoutManager.getLayouts().values().iterator();

         while(layoutIterator.hasNext()) {
            ProfessionLayout layout = layoutIterator.next();
            int renderX = (int)(layout.getX() + this.scrollX);
            int renderY = (int)(layout.getY() + this.scrollY);
            // Hit-testing uses the same scrolled positions as drawing; the first matching layout
            // in map order wins.
            if (mouseX >= renderX && mouseX <= renderX + 18 && mouseY >= renderY && mouseY <= renderY + 18) {
               // Passing this screen as the parent lets the detail screen's back button return to
               // this tree.
               this.f_96541_.m_91152_(new ProfessionDetailScreen(this, layout.getProfessionId()));
               return true;
            }
         }

         // A click outside any node starts panning the tree
         this.isDragging = true;
         // The press position is recorded so the first drag step measures movement from here.
         this.lastMouseX = mouseX;
         this.lastMouseY = mouseY;
         return true;
      } else {
         return super.m_6375_(mouseX, mouseY, button);
      }
   }

   public boolean m_6348_(double mouseX, double mouseY, int button) {
      if (button == 0) {
         this.isDragging = false;
      }

      return super.m_6348_(mouseX, mouseY, button);
   }

   public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
      if (this.isDragging) {
         // The pan moves by the distance since the last recorded position, not by the drag deltas.
         // Example: last (100, 50) and now (110, 45) shift the tree 10 right and 5 up.
         this.scrollX += mouseX - this.lastMouseX;
         this.scrollY += mouseY - this.lastMouseY;
         this.lastMouseX = mouseX;
         this.lastMouseY = mouseY;
         return true;
      } else {
         return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
      }
   }

   public boolean m_7043_() {
      return false;
   }
}
