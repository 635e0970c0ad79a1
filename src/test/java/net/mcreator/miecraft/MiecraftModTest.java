/*
 * Starts the mod in a host on a fresh world before each test and checks what it registers: named
 * entries in each registry, a block placed by its id, and the items it adds to three creative tabs
 * with and without operator permissions. Every registry check goes through one helper, which fails
 * with the registry's name and the missing entry.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.mcreator.miecraft.init.MiecraftModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the host loads it: its registries, its creative tabs, placing its blocks. */
class MiecraftModTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(world);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Each name is looked up in the miecraft namespace, and the first absent one fails the test
     * with the registry's location and that name; an empty list of names passes.
     */
    private static void assertAll(Registry<?> registry, String... names) {
        for (String name : names) {
            assertTrue(registry.containsKey(ResourceLocation.fromNamespaceAndPath("miecraft", name)), registry.key().location() + " lacks " + name);
        }
    }

    @Test
    void everyEntryOfInitIsRegisteredUnderMiecraft() {
        String[] blocks = {"phaza_1", "lavaa", "tunnelstarter", "hi", "teleporter", "home", "telepoeterstatua", "statuu", "teleporterr", "teleport"};
        assertAll(BuiltInRegistries.BLOCK, blocks);
        // The item list is the block list without lavaa, which is checked as a block, a fluid and
        // a fluid type but as an item only through lavaa_bucket.
        assertAll(BuiltInRegistries.ITEM, "phaza_1", "tunnelstarter", "hi", "teleporter", "home", "telepoeterstatua", "statuu", "teleporterr", "teleport",
                "lavaa_bucket", "voidfragment", "silentscreamshard", "brokenclockworkshard", "watchershard", "error_error",
                "nulll_spawn_egg", "null_jampscary_spawn_egg", "nothing_spawn_egg", "mikhail_last_spawn_egg", "sergey_miner_spawn_egg");
        assertAll(BuiltInRegistries.MOB_EFFECT, "why");
        assertAll(BuiltInRegistries.SOUND_EVENT, "pizdezasound", "one", "false_calm_2", "false_subwoofer_lullaby", "ee", "moon_glitch",
                "null_dimension_ambient", "null_sad", "purgatory_ambience", "trevoga", "jumpscare", "terrorradius2", "heartbeat");
        assertAll(BuiltInRegistries.PARTICLE_TYPE, "nullpar");
        assertAll(BuiltInRegistries.FLUID, "lavaa", "flowing_lavaa");
        assertAll(NeoForgeRegistries.FLUID_TYPES, "lavaa");
        assertAll(BuiltInRegistries.ENTITY_TYPE, "nulll", "null_jampscary", "nothing", "mikhail_last", "sergey_miner");
        assertAll(BuiltInRegistries.MENU, "goodluck", "leavenow");
    }

    @Test
    void theModsBlockIsPlacedByItsId() {
        host.run("place miecraft:statuu 3 64 3");
        // The block is read back at the placed position and compared with the registered block
        // object, not with its id.
        assertEquals(MiecraftModBlocks.STATUU.get(), host.server().overworld().getBlockState(new BlockPos(3, 64, 3)).getBlock());
    }

    /**
     * Keeps only each item's path, so the lists below compare names without the namespace.
     */
    private static List<String> ids(List<ItemStack> stacks) {
        return stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    @Test
    void creativeTabsGetEggsToolsAndOperatorBlocksOnlyWithPermissions() {
        // List equality also fixes the order, so the eggs must come once each and in exactly this
        // order in the tab shown without permissions.
        assertEquals(List.of("nulll_spawn_egg", "null_jampscary_spawn_egg", "nothing_spawn_egg", "mikhail_last_spawn_egg", "sergey_miner_spawn_egg"),
                ids(Host.creativeTab(CreativeModeTabs.SPAWN_EGGS, false)));
        assertEquals(List.of("lavaa_bucket"), ids(Host.creativeTab(CreativeModeTabs.TOOLS_AND_UTILITIES, false)));
        // Without operator permissions the operator tab gets none of the mod's items; with them it
        // gets 13, and five of those are named here.
        assertEquals(List.of(), ids(Host.creativeTab(CreativeModeTabs.OP_BLOCKS, false)));
        List<String> op = ids(Host.creativeTab(CreativeModeTabs.OP_BLOCKS, true));
        assertEquals(13, op.size());
        assertTrue(op.containsAll(List.of("phaza_1", "statuu", "teleporterr", "error_error", "watchershard")), op.toString());
    }
}
