// Stand-in for the host's API (Minecraft): a kind of particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
