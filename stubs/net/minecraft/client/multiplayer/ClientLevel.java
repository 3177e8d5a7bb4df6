// Stand-in for the host's API (Minecraft): the client's level, holding client copies of the server's entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The client has no server. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** Particles: nothing to show. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Sounds: nothing to play. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    /**
     * Brings the client copies in line with the server level: a copy (same type, id and UUID) for
     * each new server entity, synced data for the others, and copies of gone entities removed.
     * Players are not copied; the local player stays. The day time follows the server's, as the
     * host's time updates do.
     */
    public void syncFrom(ServerLevel server) {
        setDayTime(server.m_46468_());
        Set<Integer> ids = new HashSet<>();
        for (Entity e : new ArrayList<>(server.getAllEntities())) {
            if (e instanceof Player || e.isRemoved()) continue;
            ids.add(e.m_19879_());
            Entity copy = m_6815_(e.m_19879_());
            if (copy == null) {
                copy = e.m_6095_().create(this);
                copy.setId(e.m_19879_());
                copy.setUUID(e.m_20148_());
                copy.copySyncedData(e);
                addEntity(copy);
            } else {
                copy.copySyncedData(e);
            }
        }
        for (Entity copy : new ArrayList<>(getAllEntities())) {
            if (!(copy instanceof LocalPlayer) && !ids.contains(copy.m_19879_())) removeEntity(copy);
        }
    }
}
