// Stand-in for the host's API (Minecraft): access to the world's registries by registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The registry with this key; throws if there is none. */
    <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key);
}
