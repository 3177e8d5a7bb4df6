// Stand-in for the host's API (Minecraft): a place in the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String path;

    public LevelResource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
