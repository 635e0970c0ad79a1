/*
 * Screen for the LEAVENOW menu, showing just the menu's title through MenuTitleScreen, with no
 * background.
 */
package net.mcreator.miecraft.client.gui;

import net.mcreator.miecraft.world.inventory.LEAVENOWMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LEAVENOWScreen extends MenuTitleScreen<LEAVENOWMenu> {
	public LEAVENOWScreen(LEAVENOWMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
	}
}
