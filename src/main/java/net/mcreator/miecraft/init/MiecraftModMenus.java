/*
 * Registers two menu types. IMenuTypeExtension.create wraps a constructor that also takes a
 * RegistryFriendlyByteBuf, so the server can send extra data when it opens the menu and the client
 * builds its matching menu from that buffer. MiecraftModScreens binds the screens for these menus.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.world.inventory.GoodluckMenu;
import net.mcreator.miecraft.world.inventory.LEAVENOWMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "miecraft");
	public static final DeferredHolder<MenuType<?>, MenuType<GoodluckMenu>> GOODLUCK = REGISTRY.register("goodluck", () -> IMenuTypeExtension.create(GoodluckMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<LEAVENOWMenu>> LEAVENOW = REGISTRY.register("leavenow", () -> IMenuTypeExtension.create(LEAVENOWMenu::new));
}
