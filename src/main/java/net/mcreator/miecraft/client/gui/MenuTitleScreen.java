/*
 * Base for screens on slotless menus: each subclass hands its menu, inventory and title through
 * unchanged, and only the title is drawn.
 */
package net.mcreator.miecraft.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The screen of a menu with nothing in it but its title. */
public abstract class MenuTitleScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
	public MenuTitleScreen(T container, Inventory inventory, Component text) {
		super(container, inventory, text);
	}

	/**
	 * Left empty, so no background texture or panel is drawn.
	 */
	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Drawn without calling super, so the inventory label is left out; false turns the text
		// shadow off.
		guiGraphics.drawString(this.font, this.title, 4, 6, -12829636, false);
	}
}
