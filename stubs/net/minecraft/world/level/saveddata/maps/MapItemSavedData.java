// Stand-in for the host's API (Minecraft): the data of a filled map (centre, scale, dimension, marks).
package net.minecraft.world.level.saveddata.maps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class MapItemSavedData {
    private final double x, z;
    private final byte scale;
    private final boolean trackingPosition, unlimitedTracking;
    private final ResourceKey<Level> dimension;
    private final Map<String, MapDecoration> decorations = new LinkedHashMap<>();
    private boolean dirty;

    private MapItemSavedData(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                             ResourceKey<Level> dimension) {
        this.x = x;
        this.z = z;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.dimension = dimension;
    }

    /** A new map centred on x, z. */
    public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean trackingPosition,
                                             boolean unlimitedTracking, ResourceKey<Level> dimension) {
        return new MapItemSavedData(x, z, scale, trackingPosition, unlimitedTracking, dimension);
    }

    /** A map read from NBT (the fields m_164780_ takes). */
    public static MapItemSavedData m_164807_(CompoundTag tag) {
        String dimension = tag.m_128461_("dimension");
        // A missing dimension gives the overworld here, whereas Minecraft rejects a map tag
        // without a valid dimension.
        ResourceKey<Level> dim = ResourceKey.create(ResourceKey.<Level>createRegistryKey(new ResourceLocation("dimension")),
                new ResourceLocation(dimension.isEmpty() ? "overworld" : dimension));
        return new MapItemSavedData(tag.m_128459_("xCenter"), tag.m_128459_("zCenter"), (byte) tag.m_128451_("scale"),
                tag.m_128471_("trackingPosition"), tag.m_128471_("unlimitedTracking"), dim);
    }

    public void m_77762_() {
        dirty = true;
    }

    /** Records a mark named id at x, z. */
    private void addDecoration(MapDecoration.Type type, LevelAccessor level, String id, double x, double z,
                               double rotation, Component name) {
        // Keeps world x and z as given and ignores level and rotation, where Minecraft converts
        // them to map pixels.
        decorations.put(id, new MapDecoration(type, x, z, name));
    }

    /** The recorded marks. */
    public Collection<MapDecoration> decorations() {
        return Collections.unmodifiableCollection(decorations.values());
    }
}
