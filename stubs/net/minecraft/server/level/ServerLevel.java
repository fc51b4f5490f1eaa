// Stand-in for Minecraft's ServerLevel (not the game): the server's level that ticks entities, tracking and XP pickup.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);
    /**
     * One fixed 64-block radius serves every entity, unlike Minecraft, where each entity type has
     * its own tracking range, limited by the view distance.
     */
    private static final double TRACKING_RANGE = 64.0;
    /**
     * Any living player within 1.5 blocks of the orb picks it up, with no delay, and the orb is
     * only removed with no experience given here, unlike Minecraft, where the orb must touch the
     * player, takeXpDelay must be zero, and experience is added.
     */
    private static final double XP_PICKUP_RANGE = 1.5;

    private final MinecraftServer server;
    private final Map<Player, Set<Entity>> tracked = new IdentityHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new ArrayList<>());
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity) || entity.m_213877_()) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Stand-in: takes the entity out of the level (StopTracking for its watchers, then EntityLeaveLevelEvent). */
    public void removeEntity(Entity entity) {
        if (!entities.remove(entity)) return;
        entity.m_146870_();
        for (Map.Entry<Player, Set<Entity>> e : tracked.entrySet()) {
            if (e.getValue().remove(entity)) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(e.getKey(), entity));
            }
        }
        if (entity instanceof Player player) {
            Set<Entity> seen = tracked.remove(player);
            if (seen != null) {
                for (Entity target : seen) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, target));
            }
        }
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** sendParticles: the stand-in only logs them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        LOGGER.debug("Particles {} x{} at ({}, {}, {})", particle, count, x, y, z);
        // Returns the requested count, unlike Minecraft, where sendParticles sends packets and
        // returns how many players received them.
        return count;
    }

    /** One server tick: advances game time, ticks every entity, XP pickup, removals, then tracking. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.m_213877_() || !entities.contains(entity)) continue;
            if (entity instanceof LivingEntity living && living.m_21224_()) continue;
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.f_19797_++;
            entity.tick();
        }
        pickUpExperience();
        for (Entity entity : new ArrayList<>(entities)) {
            // Dead mobs are skipped by the tick loop and removed in the same tick, unlike
            // Minecraft, where a dead mob keeps ticking through a 20-tick death animation before
            // removal.
            boolean deadMob = entity instanceof LivingEntity living && !(entity instanceof Player) && living.m_21224_();
            if (entity.m_213877_() || deadMob) removeEntity(entity);
        }
        updateTracking();
    }

    private List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_213877_()) players.add(p);
        }
        return players;
    }

    private void pickUpExperience() {
        List<Player> players = players();
        for (Entity entity : new ArrayList<>(entities)) {
            if (!(entity instanceof ExperienceOrb orb) || orb.m_213877_()) continue;
            for (Player player : players) {
                if (!player.m_6084_() || player.m_20280_(orb) > XP_PICKUP_RANGE * XP_PICKUP_RANGE) continue;
                if (!MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, orb))) {
                    removeEntity(orb);
                }
                break;
            }
        }
    }

    private void updateTracking() {
        for (Player player : players()) {
            Set<Entity> seen = tracked.computeIfAbsent(player, p -> new LinkedHashSet<>());
            for (Entity entity : new ArrayList<>(entities)) {
                if (entity instanceof Player || entity.m_213877_()) continue;
                boolean inRange = player.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE;
                if (inRange && seen.add(entity)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!inRange && seen.remove(entity)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
        }
    }
}
