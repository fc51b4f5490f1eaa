/*
 * Draws a floating info panel above the living entity the player last aimed at on the client.
 * clientTick runs at the end of each client tick, records the crosshair's living target and when
 * it was last seen, and drops it once 2000 ms pass without a hover. onRenderLevel, at the
 * after-particles stage, checks that this shared target is still alive and within 128 blocks, then
 * renderEntityInfo reads the entity's capability data and draws name, level, affix and health
 * lines facing the camera. Entities without the capability, or with a level of zero or below, get
 * no panel.
 */
package site.seltazo.classbioarsenal.mechanics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import site.seltazo.classbioarsenal.mechanics.entity.AffixInstance;
import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;

@Mod.EventBusSubscriber(modid = "classbioarsenal", value = Dist.CLIENT)
public class ClientEntityEventHandler {

    /**
     * Shared static state: the tick handler writes both fields, and the render handler only reads
     * targetEntity.
     */
    private static LivingEntity targetEntity = null;
    private static long lastHoverTime = 0;
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis().
     */
    private static final long FADE_DELAY = 2000; // 2 seconds

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases, so filtering on END runs the tracking
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Both fields must be set before tracking, and while either is null the handler does
        // nothing.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Track the living entity under the crosshair
        if (mc.f_91077_ instanceof EntityHitResult hitResult) {
            // Hovering a non-living entity leaves the previous target and its timestamp untouched,
            // so that target still fades on schedule.
            if (hitResult.m_82443_() instanceof LivingEntity living) {
                targetEntity = living;
                lastHoverTime = System.currentTimeMillis();
            }
        }

        // Fade out
        if (targetEntity != null) {
            // The timestamp is refreshed on every tick the target stays under the crosshair, so
            // the panel lasts about two seconds after the aim leaves. For example, a last hover at
            // 10000 ms clears it on the first tick after 12000 ms.
            if (System.currentTimeMillis() - lastHoverTime > FADE_DELAY) {
                targetEntity = null;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (targetEntity == null) return;
        // A dead target is hidden at once, but the field is only cleared later by the fade in
        // clientTick.
        if (!targetEntity.m_6084_()) return;

        Minecraft mc = Minecraft.m_91087_();
        // The bound is 128 * 128 = 16384, a squared distance, which caps the overlay at 128 blocks
        // without taking a square root.
        if (targetEntity.m_20280_(mc.f_91074_) > 128 * 128) return;

        renderEntityInfo(event.getPoseStack(), targetEntity, event.getPartialTick());
    }

    private static void renderEntityInfo(PoseStack poseStack, LivingEntity entity, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        entity.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(data -> {
            if (data.getLevel() <= 0) return; // Only leveled mobs get an overlay

            // Linear interpolation between the previous and current position by the frame's
            // partial tick keeps the panel smooth between ticks. For example, previous 10, current
            // 11 and partialTick 0.25 give 10.25.
            double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
            double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick;
            double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;

            Camera camera = mc.f_91063_.m_109153_();
            double camX = camera.m_90583_().f_82479_;
            double camY = camera.m_90583_().f_82480_;
            double camZ = camera.m_90583_().f_82481_;

            poseStack.m_85836_();
            // Moves the origin to the entity relative to the camera, raised by m_20206_() plus one
            // block, then rotates by the camera's rotation so the text faces the viewer.
            poseStack.m_85837_(x - camX, y - camY + entity.m_20206_() + 1.0, z - camZ);
            poseStack.m_252781_(camera.m_253121_());

            float scale = 0.025f;
            // Negating x and y flips text space, where y grows downward, into world space. At
            // 0.025 each block spans 40 text units.
            poseStack.m_85841_(-scale, -scale, scale);

            MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
            Matrix4f matrix4f = poseStack.m_85850_().m_252922_();

            int level = data.getLevel();
            Component name = entity.m_5446_();
            // Mixes legacy section-sign formatting codes with a translated prefix, so the brackets
            // and number keep fixed colours in every language.
            Component levelComp = Component.m_237113_("§7[§6").m_7220_(Component.m_237115_("classbioarsenal.overlay.level_prefix")).m_130946_("§d" + level + "§7]");
            // Formats to one decimal place, e.g. 17.5/20.0.
            Component healthComp = Component.m_237113_(String.format("§c❤ %.1f/%.1f", entity.m_21223_(), entity.m_21233_()));

            // Build Affix Line
            Component affixLine = null;
            Map<String, AffixInstance> affixes = data.getAffixes();
            if (!affixes.isEmpty()) {
                Component prefix = Component.m_237115_("classbioarsenal.overlay.tags").m_130940_(ChatFormatting.GRAY);
                affixLine = prefix.m_6881_().m_130946_(": ");

                // Sort by level desc
                List<AffixInstance> sortedAffixes = new ArrayList<>(affixes.values());
                // Highest affix level comes first. List.sort is stable, so equal levels keep the
                // map's value order.
                sortedAffixes.sort((a, b) -> Integer.compare(b.getLevel(), a.getLevel()));

                int count = 0;
                for(AffixInstance inst : sortedAffixes) {
                    // Only five entries are shown. With seven affixes, entries 0 to 4 are drawn
                    // and at count 5 "..." is appended directly, with no separator before it.
                    if (count >= 5) {
                        affixLine = affixLine.m_6881_().m_7220_(Component.m_237113_("...").m_130940_(ChatFormatting.GRAY));
                        break;
                    }

                    ChatFormatting color = getTagColorByLevel(inst.getLevel());
                    String affixNameKey = getAffixKey(inst.getAffixId());

                    Component affixNameComp = Component.m_237115_(affixNameKey).m_130940_(color);
                    Component levelNumComp = Component.m_237113_(" " + inst.getLevel()).m_130940_(ChatFormatting.GRAY);

                    affixLine = affixLine.m_6881_().m_7220_(affixNameComp).m_7220_(levelNumComp);

                    // A separator goes after every entry except the last one in the list and the
                    // fifth shown. Three affixes therefore render as "A | B | C".
                    if (count < sortedAffixes.size() - 1 && count < 4) {
                        affixLine = affixLine.m_6881_().m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY));
                    }
                    count++;
                }
            }

            // Each line is drawn starting at minus half its width, which centres it on x = 0. For
            // example, a 60-unit line starts at -30.
            int nameWidth = font.m_92852_(name);
            int levelWidth = font.m_92852_(levelComp);
            int healthWidth = font.m_92852_(healthComp);

            // Background opacity
            int bgOpacity = 100;

            // Render Lines centered
            int yOffset = 0;

            // 100 << 24 is 0x64000000, a black background at alpha 100 of 255. 0xF000F0 is
            // full-bright packed light, so the text ignores world lighting.
            font.m_272077_(name, -nameWidth / 2.0f, yOffset, 0xFFFFFF, false, matrix4f, buffer, Font.DisplayMode.NORMAL, bgOpacity << 24, 0xF000F0);
            // Lines are 10 text units apart, which is 0.25 block at the 0.025 scale.
            yOffset += 10;

            font.m_272077_(levelComp, -levelWidth / 2.0f, yOffset, 0xAAAAAA, false, matrix4f, buffer, Font.DisplayMode.NORMAL, bgOpacity << 24, 0xF000F0);
            yOffset += 10;

            if (affixLine != null) {
                int affixWidth = font.m_92852_(affixLine);
                font.m_272077_(affixLine, -affixWidth / 2.0f, yOffset, 0xDDDDDD, false, matrix4f, buffer, Font.DisplayMode.NORMAL, bgOpacity << 24, 0xF000F0);
                yOffset += 10;
            }

            font.m_272077_(healthComp, -healthWidth / 2.0f, yOffset, 0xFF5555, false, matrix4f, buffer, Font.DisplayMode.NORMAL, bgOpacity << 24, 0xF000F0);

            // Flushes the batched text before the pose is popped. The pop balances the push above,
            // and the early level return happens before that push, so no path leaves the stack
            // unbalanced.
            buffer.m_109911_();
            poseStack.m_85849_();
        });
    }

    private static String getAffixKey(String id) {
        // Drops the first colon-separated segment: "ns:fire" gives "affix.fire", "fire" gives
        // "affix.fire", and "a:b:c" gives "affix.b".
        String[] parts = id.split(":");
        String cleanId = parts.length > 1 ? parts[1] : parts[0];
        // Translation key is "affix." followed by the id without its namespace
        return "affix." + cleanId;
    }

    private static ChatFormatting getTagColorByLevel(int level) {
        // Levels 5 and above share one colour, 2 to 4 each get their own, and 1, 0 or negative
        // levels fall through to gray.
        if (level >= 5) return ChatFormatting.GOLD;
        if (level == 4) return ChatFormatting.DARK_PURPLE;
        if (level == 3) return ChatFormatting.AQUA;
        if (level == 2) return ChatFormatting.GREEN;
        return ChatFormatting.GRAY;
    }
}
