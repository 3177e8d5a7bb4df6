// Stand-in for the host's API (Minecraft): a goal as registered in a GoalSelector, with its priority.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    final int priority;
    private final Goal goal;
    boolean running;

    WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal m_26015_() {
        return goal;
    }
}
