// Stand-in for Minecraft's LevelEntityGetter: only what this mod calls.
package net.minecraft.world.level.entity;

@FunctionalInterface
public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}
