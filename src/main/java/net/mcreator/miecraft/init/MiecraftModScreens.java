/*
 * On the client, links each menu type from MiecraftModMenus to the screen class that draws it.
 * When the server opens one of these menus, the client creates the matching screen through this
 * mapping.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.client.gui.GoodluckScreen;
import net.mcreator.miecraft.client.gui.LEAVENOWScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class MiecraftModScreens {
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		event.register(MiecraftModMenus.GOODLUCK.get(), GoodluckScreen::new);
		event.register(MiecraftModMenus.LEAVENOW.get(), LEAVENOWScreen::new);
	}
}
