// Stand-in for the host's API (Minecraft): the particle kinds the mod uses; particles show nothing here.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** happy_villager */
    public static final ParticleOptions f_123748_ = new ParticleOptions() {};
    /** the quest-complete burst */
    public static final ParticleOptions f_123767_ = new ParticleOptions() {};
}
