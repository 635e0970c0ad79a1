// Stand-in for Minecraft's Goal: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

/** What a mob would do; the stand-in keeps goals as state and runs no AI. */
public abstract class Goal {
}
