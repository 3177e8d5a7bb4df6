// Stand-in for the host's API (Minecraft): a mob's goals, run on each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> m_148105_() {
        return Collections.unmodifiableSet(goals);
    }

    /**
     * In priority order: a goal that is not running starts (m_8056_) when m_8036_ is true; a running
     * goal ticks (m_8037_) while m_8045_ is true, else it stops.
     */
    public void tick() {
        List<WrappedGoal> ordered = new ArrayList<>(goals);
        ordered.sort((a, b) -> Integer.compare(a.priority, b.priority));
        for (WrappedGoal w : ordered) {
            Goal goal = w.m_26015_();
            if (!w.running && goal.m_8036_()) {
                w.running = true;
                goal.m_8056_();
            }
            if (w.running) {
                if (goal.m_8045_()) goal.m_8037_();
                else w.running = false;
            }
        }
    }
}
