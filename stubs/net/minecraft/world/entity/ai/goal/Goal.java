// Stand-in for the host's API (Minecraft): an AI goal of a mob.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag {
        MOVE,
        LOOK
    }

    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** Whether the goal can start now. */
    public abstract boolean m_8036_();

    /** Whether the running goal may go on; by default while it could start. */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** Called when the goal starts. */
    public void m_8056_() {
    }

    /** Called on each tick while the goal runs. */
    public void m_8037_() {
    }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }
}
