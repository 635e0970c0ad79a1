// Stand-in for Minecraft's ModelManager: only what this mod calls.
package net.minecraft.client.resources.model;

/** The client's baked models; renderers are handed it, the stand-in bakes none. */
public class ModelManager {
}
