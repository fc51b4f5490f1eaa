// Stand-in for Minecraft's Level (not the game): a dimension holding a list of entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));
    private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);
    private static final LevelData SPAWN = new LevelData() {
        public int m_6789_() {
            return 0;
        }

        public int m_6527_() {
            return 64;
        }

        public int m_6526_() {
            return 0;
        }
    };

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, List<Entity> entities) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.entities = entities;
    }

    /** Stand-in: the entities in this level (shared with the client level in this one-process host). */
    public List<Entity> entityList() {
        return entities;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Every level gives the same fixed spawn values here, unlike the game, which returns each
     * world's saved level data.
     */
    public LevelData m_6106_() {
        return SPAWN;
    }

    public long m_46467_() {
        return gameTime;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) result.add(t);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** addFreshEntity: only a server level adds entities. */
    public boolean m_7967_(Entity entity) {
        return false;
    }

    /** explode: the stand-in logs the explosion; no blocks or entities are affected. */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, x, y, z, power);
        LOGGER.info("Explosion at ({}, {}, {}) power {} ({}) by {}", x, y, z, power, interaction, source);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }
}
