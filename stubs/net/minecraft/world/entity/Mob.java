// Stand-in for the host's API (Minecraft): a mob with AI goals and path navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    /** Runs the goals, then moves along the path. */
    @Override
    public void tick() {
        f_21345_.tick();
        navigation.tick();
    }
}
