// Stand-in for Minecraft's MenuType: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    /** A menu of this type, as the client makes its own copy of one the server opened (no extra data). */
    public T create(int containerId, Inventory inventory) {
        return factory.create(containerId, inventory, null);
    }
}
