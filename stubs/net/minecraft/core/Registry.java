// Stand-in for the host's API (Minecraft): a registry of values by id, iterable in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private Consumer<Registry<T>> filler;

    public Registry() {}

    /** A registry filled by filler on its first look-up. */
    public Registry(Consumer<Registry<T>> filler) {
        this.filler = filler;
    }

    private void fill() {
        Consumer<Registry<T>> f = filler;
        if (f != null) {
            filler = null;
            f.accept(this);
        }
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The value with this id, or null. */
    public T get(ResourceLocation id) {
        fill();
        return byId.get(id);
    }

    public ResourceLocation m_7981_(T value) {
        fill();
        return ids.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        fill();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
