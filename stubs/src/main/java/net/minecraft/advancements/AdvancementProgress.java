// Stand-in for Minecraft's AdvancementProgress: only what this mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;

public class AdvancementProgress {
    private final List<String> remaining;

    public AdvancementProgress(List<String> criteria) {
        this.remaining = new ArrayList<>(criteria);
    }

    public boolean isDone() {
        return remaining.isEmpty();
    }

    public Iterable<String> getRemainingCriteria() {
        return new ArrayList<>(remaining);
    }

    /** Grants the criterion; true when it was still remaining. */
    public boolean grantProgress(String criterion) {
        return remaining.remove(criterion);
    }
}
