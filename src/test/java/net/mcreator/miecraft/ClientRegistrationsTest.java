/*
 * Checks the client side of the mod in a running host: each miecraft entity type gets a renderer,
 * the two menu events open and close their screens, and the nullpar event puts its particle into
 * the client's particle engine. Each test starts its own host on a fresh temporary world, and the
 * shared teardown stops it.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.mcreator.miecraft.client.gui.GoodluckScreen;
import net.mcreator.miecraft.client.gui.LEAVENOWScreen;
import net.mcreator.miecraft.client.particle.NullparParticle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's registrations: entity renderers, the menus' screens, the nullpar particle. */
class ClientRegistrationsTest {
    @TempDir
    Path world;
    Host host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void everyEntityTypeHasARenderer() {
        host = Host.start(world);
        int n = 0;
        // Walks the whole entity registry but keeps only the miecraft namespace, so vanilla types
        // are not counted; each kept type is created in the overworld so the dispatcher can look
        // up its renderer.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id.getNamespace().equals("miecraft")) {
                Entity entity = type.create(host.server().overworld());
                EntityRenderer<? super Entity> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
                assertNotNull(renderer, id + " has no renderer");
                n++;
            }
        }
        // Five matches the five miecraft entity types that MiecraftModTest expects in the
        // registry, so adding a type changes this count.
        assertEquals(5, n);
    }

    @Test
    void theMenuEventsOpenAndCloseTheirScreensOnDevsClient() {
        host = Host.start(world);
        host.run("/tsn event menu_goodluck");
        assertInstanceOf(GoodluckScreen.class, Minecraft.getInstance().screen);
        // The screen command prints the open screen's title, so this checks the title as well as
        // the class.
        assertEquals(List.of("[screen] Goodluck"), host.run("screen"));

        host.run("/tsn event menu_leavenow");
        assertInstanceOf(LEAVENOWScreen.class, Minecraft.getInstance().screen);
        assertEquals(List.of("[screen] LEAVE NOW"), host.run("screen"));
        host.run("/tsn event closemenu");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void nullparParticlesReachDevAndAreMadeByTheirProvider() {
        host = Host.start(world);
        // The one-second wait lets the event reach the client and the particle be made before the
        // engine's list is read.
        host.run("/tsn event nullpar", "wait 1");
        assertTrue(Minecraft.getInstance().particleEngine.particles().stream().anyMatch(p -> p instanceof NullparParticle));
    }
}
