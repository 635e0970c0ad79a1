/*
 * A bucket of LAVAA fluid, one per stack, that leaves an empty bucket when used in crafting; the
 * fluid holder must already be registered when it is constructed.
 */
package net.mcreator.miecraft.item;

import net.mcreator.miecraft.init.MiecraftModFluids;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

public class LavaaItem extends BucketItem {
	public LavaaItem() {
		super(MiecraftModFluids.LAVAA.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.COMMON));
	}
}
