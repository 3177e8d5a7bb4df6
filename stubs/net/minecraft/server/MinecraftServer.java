// Stand-in for the host's API (Minecraft): the integrated server with one flat overworld.
package net.minecraft.server;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;

    /**
     * Makes the overworld (with the time, map-id counter and blocks of worldDir/level.dat, if any)
     * and the player list, and loads the advancements from the class path.
     */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        profileCache = new GameProfileCache(worldDir.resolveSibling("usercache.json"));
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
        levels.put(Level.f_46428_, overworld);
        Path file = worldDir.resolve("level.dat");
        if (Files.exists(file)) {
            try (InputStream in = new FileInputStream(file.toFile())) {
                CompoundTag data = NbtIo.m_128939_(in);
                overworld.setGameTime(data.m_128454_("Time"));
                overworld.setDayTime(data.m_128454_("DayTime"));
                overworld.setNextMapId(data.m_128451_("NextMapId"));
                overworld.loadBlocks(data.m_128437_("Blocks", 10));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        CriteriaTriggers.loadAdvancements();
    }

    /** Writes the overworld's time, map-id counter and changed blocks to worldDir/level.dat. */
    public void save() throws IOException {
        ServerLevel overworld = overworld();
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", overworld.m_46467_());
        data.m_128356_("DayTime", overworld.m_46468_());
        data.m_128405_("NextMapId", overworld.getNextMapId());
        data.m_128365_("Blocks", overworld.saveBlocks());
        Files.createDirectories(worldDir);
        try (OutputStream out = new FileOutputStream(worldDir.resolve("level.dat").toFile())) {
            NbtIo.m_128947_(data, out);
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** The level with this key, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** A place in the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getPath()).normalize();
    }

    /** One server tick: ServerTickEvent START, each level's tick, ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
