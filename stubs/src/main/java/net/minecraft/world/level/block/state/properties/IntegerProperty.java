// Stand-in for Minecraft's IntegerProperty: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name) {
        super(name, Integer.class);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name);
    }
}
