/*
 * A plain item with no behaviour of its own, stacking to 64.
 */
package net.mcreator.miecraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class ErrorErrorItem extends Item {
	public ErrorErrorItem() {
		super(new Item.Properties().stacksTo(64).rarity(Rarity.COMMON));
	}
}
