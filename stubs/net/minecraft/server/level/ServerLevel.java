// Stand-in for the host's API (Minecraft): a server level on flat ground (solid up to y = 63, air above).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    /** The top of the ground. */
    private static final int GROUND_TOP = 63;
    /** The bottom of the world. */
    private static final int MIN_Y = -64;
    private static final BlockState GROUND = new Block("stone", "stone").m_49966_();
    /** How far (blocks) from a player an entity is tracked. */
    private static final int TRACKING_RANGE = 160;

    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** The entities each player tracks. */
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();
    /** The structures on the ground: the setting host.structures, "<structure tag id>@<x>,<z>" entries joined by ";". */
    private final Map<BlockPos, ResourceLocation> structures = new HashMap<>();
    private int nextMapId;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        for (String entry : System.getProperty("host.structures", "").split(";")) {
            String[] part = entry.strip().split("[@,]");
            if (part.length == 3) structures.put(new BlockPos(Integer.parseInt(part[1].strip()), GROUND_TOP + 1,
                    Integer.parseInt(part[2].strip())), new ResourceLocation(part[0]));
        }
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** Advances the time, then ticks each entity (a mob runs its goals and navigation), then updates the tracking. */
    public void tick() {
        tickTime();
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved()) e.tick();
        }
        updateTracking();
    }

    // ---- entities and players

    /** Also updates the tracking when the entity is not a player. */
    @Override
    public void addEntity(Entity entity) {
        super.addEntity(entity);
        if (!(entity instanceof Player)) updateTracking();
    }

    /**
     * Posts PlayerEvent.StartTracking for each player and each other entity that has come within
     * tracking range of it (the host's range for villagers, 10 chunks, along the ground); one that
     * has left the range is tracked anew when it comes back.
     */
    public void updateTracking() {
        for (ServerPlayer p : m_6907_()) {
            Set<Entity> seen = tracked.computeIfAbsent(p, k -> new HashSet<>());
            for (Entity e : getAllEntities()) {
                if (e instanceof Player || e.isRemoved()) continue;
                double dx = e.m_20185_() - p.m_20185_(), dz = e.m_20189_() - p.m_20189_();
                if (dx * dx + dz * dz > TRACKING_RANGE * TRACKING_RANGE) seen.remove(e);
                else if (seen.add(e)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
        }
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : m_6907_()) if (filter.test(p)) players.add(p);
        return players;
    }

    /** The entities of a class whose bounding box meets the box. */
    public <T> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    public Iterable<Entity> m_8583_() {
        return getAllEntities();
    }

    /** The entity with this UUID, or null. */
    public Entity m_8791_(java.util.UUID id) {
        for (Entity e : getAllEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    // ---- blocks

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = changed.get(pos);
        if (state != null) return state;
        return pos.m_123342_() <= GROUND_TOP ? GROUND : Blocks.f_50016_.m_49966_();
    }

    /**
     * Sets the block; false if it was already there. A chest or barrel gets a new empty block
     * entity; the block entity of the replaced block goes.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (m_8055_(pos) == state) return false;
        changed.put(pos, state);
        blockEntities.remove(pos);
        if (state.m_60713_(Blocks.f_50087_)) blockEntities.put(pos, new ChestBlockEntity(pos));
        else if (state.m_60713_(Blocks.f_50618_)) blockEntities.put(pos, new BarrelBlockEntity(pos));
        return true;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** The block entity at a position, or null. */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The changed blocks, with the chest and barrel contents, as the world folder keeps them. */
    public ListTag saveBlocks() {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : changed.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("X", e.getKey().m_123341_());
            tag.m_128405_("Y", e.getKey().m_123342_());
            tag.m_128405_("Z", e.getKey().m_123343_());
            tag.m_128359_("Block", e.getValue().toString());
            if (blockEntities.get(e.getKey()) instanceof Container c) {
                ListTag items = new ListTag();
                for (int i = 0; i < c.m_6643_(); i++) items.add(c.m_8020_(i).save(new CompoundTag()));
                tag.m_128365_("Items", items);
            }
            list.add(tag);
        }
        return list;
    }

    /** Puts back what saveBlocks gave. */
    public void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Block block = Blocks.byId(new ResourceLocation(tag.m_128461_("Block")));
            if (block == null) continue;
            BlockPos pos = new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
            m_46597_(pos, block.m_49966_());
            ListTag items = tag.m_128437_("Items", 10);
            for (int j = 0; j < items.size(); j++) {
                ItemStack stack = ItemStack.of(items.m_128728_(j));
                if (m_7702_(pos) instanceof Container box) box.m_6836_(j, stack);
            }
        }
    }

    /** One above the topmost non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = GROUND_TOP;
        for (BlockPos pos : changed.keySet()) {
            if (pos.m_123341_() == x && pos.m_123343_() == z) top = Math.max(top, pos.m_123342_());
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return MIN_Y;
    }

    /** The nearest structure of the tag at most radius chunks away along x and along z, or null. */
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        BlockPos nearest = null;
        for (Map.Entry<BlockPos, ResourceLocation> s : structures.entrySet()) {
            BlockPos pos = s.getKey();
            if (s.getValue().equals(tag.location())
                    && Math.abs((pos.m_123341_() >> 4) - (from.m_123341_() >> 4)) <= radius
                    && Math.abs((pos.m_123343_() >> 4) - (from.m_123343_() >> 4)) <= radius
                    && (nearest == null || from.m_123331_(pos) < from.m_123331_(nearest))) nearest = pos;
        }
        return nearest;
    }

    // ---- saved data

    /** A new map id. */
    public int m_7354_() {
        return nextMapId++;
    }

    public int getNextMapId() {
        return nextMapId;
    }

    public void setNextMapId(int nextMapId) {
        this.nextMapId = nextMapId;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Sends particles to a player: nothing to see here. */
    public int m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z,
                       int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
}
