// Stand-in for Minecraft's BucketItem: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
    }
}
