/*
 * A slotless menu behind the LEAVENOW screen that records the player who opened it; extraData is
 * not read.
 */
package net.mcreator.miecraft.world.inventory;

import net.mcreator.miecraft.init.MiecraftModMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LEAVENOWMenu extends AbstractContainerMenu {
	public final Player entity;

	public LEAVENOWMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(MiecraftModMenus.LEAVENOW.get(), id);
		this.entity = inv.player;
	}

	@Override
	public boolean stillValid(Player player) {
		// Returning true means the menu is never closed for distance or state and stays open until
		// closed on purpose.
		return true;
	}
}
