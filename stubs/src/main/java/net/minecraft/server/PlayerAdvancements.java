// Stand-in for Minecraft's PlayerAdvancements: only what this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/** One player's progress; a completed advancement prints "[advancement NAME] id". */
public class PlayerAdvancements {
    private final String playerName;
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(String playerName) {
        this.playerName = playerName;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress(holder.criteria()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean granted = p.grantProgress(criterion);
        if (granted && p.isDone()) {
            // On completion this only prints a line to standard output, while the game grants the
            // advancement's rewards and may announce it in chat.
            System.out.println("[advancement " + playerName + "] " + holder.id());
        }
        return granted;
    }
}
