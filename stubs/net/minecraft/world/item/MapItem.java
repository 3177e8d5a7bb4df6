// Stand-in for the host's API (Minecraft): the filled map item's helpers.
package net.minecraft.world.item;

public class MapItem {
    /** The saved-data name of map mapId. */
    public static String m_42848_(int mapId) {
        return "map_" + mapId;
    }
}
