// Stand-in for the host's API (Minecraft): path-finding; the mob walks straight to its target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    /** Blocks walked per tick at speed 1. */
    private static final double STEP = 0.3;

    private final Mob mob;
    private boolean moving;
    private double tx, ty, tz, speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** Sets a target; the mob walks there from the next tick. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        tx = x;
        ty = y;
        tz = z;
        this.speed = speed;
        moving = true;
        return true;
    }

    public void m_26573_() {
        moving = false;
    }

    /** Moves the mob STEP * speed blocks straight toward the target, stopping on it. */
    public void tick() {
        if (!moving) return;
        double dx = tx - mob.m_20185_(), dy = ty - mob.m_20186_(), dz = tz - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = STEP * speed;
        if (dist <= step) {
            mob.setPos(tx, ty, tz);
            moving = false;
        } else {
            mob.setPos(mob.m_20185_() + dx / dist * step, mob.m_20186_() + dy / dist * step, mob.m_20189_() + dz / dist * step);
        }
    }
}
