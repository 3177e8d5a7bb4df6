// Stand-in for the host's API (Minecraft): a level's saved data by name (kept in memory here).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private final Map<String, Object> data = new HashMap<>();

    /** The data named name, created with create if there is none. */
    @SuppressWarnings("unchecked")
    public <T> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) data.computeIfAbsent(name, n -> create.get());
    }
}
