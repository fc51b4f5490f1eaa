// Stand-in for Minecraft's EntityType (not the game): id, factory, size and default attributes of an entity kind.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.item.ItemEntity;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6f, 1.8f,
            attributes(20.0, 1.0, 0.0, 0.1));
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6f, 1.95f,
            attributes(20.0, 3.0, 2.0, 0.23));
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", Skeleton::new, 0.6f, 1.99f,
            attributes(20.0, 2.0, 0.0, 0.25));
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", ItemEntity::new, 0.25f, 0.25f, Map.of());
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb", ExperienceOrb::new,
            0.5f, 0.5f, Map.of());

    private final String id;
    @Nullable private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final Map<Attribute, Double> defaultAttributes;

    private EntityType(String id, @Nullable EntityFactory<T> factory, float width, float height,
                       Map<Attribute, Double> defaultAttributes) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.defaultAttributes = defaultAttributes;
    }

    private static Map<Attribute, Double> attributes(double maxHealth, double attackDamage, double armor, double speed) {
        Map<Attribute, Double> map = new LinkedHashMap<>();
        map.put(Attributes.f_22276_, maxHealth);
        map.put(Attributes.f_22281_, attackDamage);
        map.put(Attributes.f_22284_, armor);
        map.put(Attributes.f_22279_, speed);
        return map;
    }

    /** Stand-in: the registry path, e.g. "zombie". */
    public String id() {
        return id;
    }

    /** Stand-in: the base attribute values a living entity of this type starts with. */
    public Map<Attribute, Double> defaultAttributes() {
        return defaultAttributes;
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    public String m_20675_() {
        return "entity.minecraft." + id;
    }

    @Nullable
    public T m_20615_(Level level) {
        if (factory == null) return null;
        T entity = factory.create(this, level);
        // Capabilities are gathered here after the factory returns, so an entity made with new
        // directly gets none. Forge gathers them inside Entity's constructor.
        entity.gatherCapabilities();
        return entity;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
