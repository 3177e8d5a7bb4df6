// Stand-in for the host's API (Minecraft): an entity kind (registry values listed in entity_types.txt).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    /** The registered type with this id (a bare id means minecraft). */
    public static Optional<EntityType<?>> byString(String id) {
        try {
            return Optional.ofNullable(BuiltInRegistries.f_256780_.get(new ResourceLocation(id)));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /** A new entity of this type: a Villager for the villager type, else a plain Mob. */
    public Entity create(Level level) {
        if (id.toString().equals("minecraft:villager")) return new Villager(this, level);
        return new Mob(this, level);
    }

    /** The full id, e.g. "minecraft:zombie". */
    public String getId() {
        return id.toString();
    }

    /** The short id: the id's path, e.g. "zombie". */
    public String m_147048_() {
        return id.m_135815_();
    }

    @Override
    public String toString() {
        return getId();
    }
}
