// Stand-in for Minecraft's GoalSelector: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        // Minecraft's also stops a running goal first.
        goals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return goals;
    }
}
