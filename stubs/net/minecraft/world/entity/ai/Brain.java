// Stand-in for the host's API (Minecraft): a mob's brain; its schedule does nothing here.
package net.minecraft.world.entity.ai;

public class Brain<E> {
    /** Refreshes the activity scheduled for this time of day. */
    public void m_21862_(long dayTime, long gameTime) {
    }
}
