// Stand-in for Minecraft's Attribute: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;

    public Attribute(String name, double defaultValue) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
