// Stand-in for the host's API (Minecraft): a holder of a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
}
