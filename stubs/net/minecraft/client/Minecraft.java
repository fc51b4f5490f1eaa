// Stand-in for Minecraft's Minecraft (not the game): the client singleton, ticking and "rendering" by recording.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    // How far the stand-in "crosshair" reaches: the nearest living non-player entity this close is targeted.
    private static final double PICK_RANGE = 5.0;

    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    @Nullable
    public Screen f_91080_;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window = new Window(427, 240, 1L);
    private final ForgeGui gui = new ForgeGui();
    private List<String> hudText = List.of();
    private List<String> screenText = List.of();
    private List<String> screenDrawn = List.of();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public Window m_91268_() {
        return window;
    }

    /** Stand-in: joins the client to the one server, with the server's player as the client's player. */
    public void init(MinecraftServer server, LocalPlayer player) {
        f_91074_ = player;
        f_91073_ = new ClientLevel(server.m_129783_());
        f_91077_ = null;
        f_91080_ = null;
        hudText = List.of();
        screenText = List.of();
        screenDrawn = List.of();
    }

    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
            renderScreen();
        } else {
            screenText = List.of();
            screenDrawn = List.of();
        }
    }

    /** Stand-in: one client tick followed by one frame. */
    public void tick() {
        f_91077_ = pick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        render();
    }

    private HitResult pick() {
        if (f_91073_ == null || f_91074_ == null) {
            return null;
        }
        Entity nearest = null;
        double nearestDistance = PICK_RANGE * PICK_RANGE;
        for (Entity entity : new ArrayList<>(f_91073_.entityList())) {
            if (entity instanceof LivingEntity && !(entity instanceof Player) && entity.m_6084_()) {
                double distance = entity.m_20280_(f_91074_);
                if (distance <= nearestDistance) {
                    nearest = entity;
                    nearestDistance = distance;
                }
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest);
    }

    private void render() {
        f_91062_.worldText().clear();
        if (f_91074_ != null) {
            f_91063_.m_109153_().setup(f_91074_);
        }
        // A frame drawn right after a tick: the partial tick is 1, entities are at their current position.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), 1.0F));

        GuiGraphics hud = new GuiGraphics();
        for (IGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            overlay.render(gui, hud, 0.0F, window.m_85445_(), window.m_85446_());
        }
        hudText = List.copyOf(hud.drawnText());
        if (f_91080_ != null) {
            renderScreen();
        }
    }

    private void renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        screenText = List.copyOf(graphics.drawnText());
        screenDrawn = List.copyOf(graphics.drawn());
    }

    /** Stand-in: the plain text the open screen drew at its last render (empty without a screen). */
    public List<String> screenText() {
        return screenText;
    }

    /** Stand-in: everything the open screen drew at its last render (text, fills, items, blits). */
    public List<String> screenDrawn() {
        return screenDrawn;
    }

    /** Stand-in: the plain text the HUD overlays drew at the last frame. */
    public List<String> hudText() {
        return hudText;
    }
}
