/*
 * Defines a single-stack, fire-resistant item carrying common rarity.
 */
package net.mcreator.miecraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class WatchershardItem extends Item {
	public WatchershardItem() {
		super(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.COMMON));
	}
}
