// Stand-in for the host's API (Minecraft): the cause of damage or death.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    /** The responsible attacker, or null. */
    public Entity m_7639_() {
        return attacker;
    }
}
