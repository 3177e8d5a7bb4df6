// Stand-in for the host's API (Minecraft): a level (dimension) with its entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    private static final Registry<Biome> BIOMES = new Registry<>();
    private static final Registry<Structure> STRUCTURES = new Registry<>();
    private static final Holder<Biome> PLAINS;
    static {
        Biome plains = BIOMES.register(new ResourceLocation("plains"), new Biome());
        PLAINS = () -> plains;
    }
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {
        @SuppressWarnings("unchecked")
        public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
            if (key.equals(Registries.f_256952_)) return (Registry<T>) BIOMES;
            if (key.equals(Registries.f_256944_)) return (Registry<T>) STRUCTURES;
            // Any other registry key throws, where Minecraft can supply every registry.
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** The owning server; null on the client. */
    public MinecraftServer m_7654_() {
        return null;
    }

    // ---- entities

    /** Puts the entity in this level (stored by id) and posts EntityJoinLevelEvent. */
    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        // The entity is stored before the event and the event's result is ignored, so cancelling
        // it does not keep the entity out, unlike Forge.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_(), entity);
    }

    /** The entities, in the order they were added (a copy). */
    public Collection<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** The entity with this runtime id, or null. */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) players.add(p);
        return players;
    }

    // ---- time

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Advances game time and day time by one tick. */
    public void tickTime() {
        gameTime++;
        // Day time always advances, even where Minecraft's doDaylightCycle rule would stop it.
        dayTime++;
    }

    /** Night: from 13000 to 23000 of each 24000-tick day. */
    public boolean m_46462_() {
        // Minecraft judges night by sky darkness, which rain raises too; here only day time
        // counts, so dayTime -1 floors to 23999, which is day.
        long t = Math.floorMod(dayTime, 24000L);
        return t >= 13000 && t < 23000;
    }

    // ---- world

    /** The biome at a position: plains everywhere. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS;
    }

    public RegistryAccess m_9598_() {
        return REGISTRIES;
    }

    /** Plays a sound: nothing to hear here. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
