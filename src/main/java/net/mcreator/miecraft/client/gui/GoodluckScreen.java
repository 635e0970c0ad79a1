/*
 * Screen for the Goodluck menu, drawing only the menu's title through MenuTitleScreen, with no
 * background.
 */
package net.mcreator.miecraft.client.gui;

import net.mcreator.miecraft.world.inventory.GoodluckMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GoodluckScreen extends MenuTitleScreen<GoodluckMenu> {
	public GoodluckScreen(GoodluckMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
	}
}
