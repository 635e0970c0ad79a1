/*
 * Tests house generation for the home and statuu blocks, house growth around a player, the house
 * teleporter and the tunnel starter by sending text commands to a Host server and checking block
 * states and counts. Commands such as place, tick, count and block return output lines, and count
 * results are picked out by their order. Parts of the work finish off the tick that started them,
 * so some tests poll the world with waitFor. House locations and data live in static maps on
 * StructureGenerator, which are cleared before each host start and again before a reload.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Houses, their growth and teleporter, and the infinite tunnel, as the host runs them. */
class StructureGeneratorTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        // Houses are kept in static maps for the whole JVM; each test starts as a fresh game would.
        StructureGenerator.houseLocations.clear();
        StructureGenerator.houseDataMap.clear();
        host = Host.start(world);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private ServerLevel level(String id) {
        // Looks up a loaded dimension by its id string, such as "miecraft:homes".
        return host.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    private static String count(List<String> out, int index) {
        // Takes the index-th "[count]" line in output order and drops its first eight characters,
        // "[count] " with the space, leaving only the number.
        return out.stream().filter(l -> l.startsWith("[count]")).toList().get(index).substring(8);
    }

    /** Runs the server in real time until the house worker or tunnel thread has done its part, at most 10 s. */
    private void waitFor(BooleanSupplier done) {
        // 100 passes of 0.1 s give the 10 s limit; the loop stops early once done holds, and
        // returns quietly if it never does, leaving the assertion after it to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run("wait 0.1");
        }
    }

    private String dimensionOfDev() {
        return host.player("Dev").level().dimension().location().toString();
    }

    @Test
    void placingHomeBuildsItsFirstChunkOnceInPlanksAndBedrock() {
        // Dev stands far above the site; the second place at the same spot, followed by three
        // ticks, must build nothing more, and the home block itself stays at the origin.
        List<String> out = host.run("tp 0 200 0", "place miecraft:home 0 64 0", "tick",
                "count minecraft:bedrock -1 63 -1 41 77 41", "count minecraft:oak_planks 0 64 0 40 64 40",
                "count minecraft:oak_planks 0 76 0 40 76 40", "count minecraft:oak_planks 0 68 8 40 68 8",
                "place miecraft:home 0 64 0", "tick 3", "block 0 64 0");
        // Bedrock shell of the box one block around the first chunk, then full 41 by 41 plank
        // layers (1681) at floor y 64 and ceiling y 76, and a 41-block plank line at y 68, z 8.
        assertEquals("5702", count(out, 0));
        assertEquals("1681", count(out, 1));
        assertEquals("1681", count(out, 2));
        assertEquals("41", count(out, 3));
        assertTrue(out.contains("[block] 0 64 0 miecraft:home"), out.toString());
    }

    @Test
    void statuuAndHomeInTheRuinBuildOneCobbledStoreyWithoutDoors() {
        // In the ruin the home block builds a lower storey, up to y 71, with no doors and no
        // planks; statuu in the_n_ills builds the same shell, giving the same 4766 bedrock.
        List<String> out = host.run("tp 0 200 0 miecraft:ruin", "place miecraft:home 0 64 0", "tick",
                "count minecraft:bedrock -1 63 -1 41 71 41", "count minecraft:oak_door -1 63 -1 41 71 41", "count minecraft:oak_planks -1 63 -1 41 71 41",
                "tp 0 200 0 miecraft:the_n_ills", "place miecraft:statuu 0 64 0", "tick", "count minecraft:bedrock -1 63 -1 41 71 41");
        assertEquals("4766", count(out, 0));
        assertEquals("0", count(out, 1));
        assertEquals("0", count(out, 2));
        assertEquals("4766", count(out, 3));
        ServerLevel ruin = level("miecraft:ruin");
        int cobbled = 0;
        // The whole floor row at y 64, z 20, x 0 to 40 must be cobblestone or mossy cobblestone,
        // 41 blocks.
        for (int x = 0; x <= 40; x++) {
            String floor = ruin.getBlockState(new BlockPos(x, 64, 20)).toString();
            cobbled += floor.equals("minecraft:cobblestone") || floor.equals("minecraft:mossy_cobblestone") ? 1 : 0;
        }
        assertEquals(41, cobbled);
    }

    @Test
    void houseGrowsAroundAPlayerInItsBandAndNotAboveIt() {
        // At y 100 Dev is above the house's band, so after 2 s the neighbouring chunk at x 60 is
        // still bare.
        host.run("tp 20 100 20 miecraft:homes", "place miecraft:home 0 64 0", "wait 2");
        ServerLevel homes = level("miecraft:homes");
        assertTrue(homes.getBlockState(new BlockPos(60, 63, 20)).isAir());
        // At y 65 Dev is inside the band; the test waits until the neighbour's ceiling level at x
        // 60, y 77 is no longer air.
        host.run("tp 18 65 18 miecraft:homes");
        waitFor(() -> !homes.getBlockState(new BlockPos(60, 77, 20)).isAir());
        assertEquals("minecraft:bedrock", homes.getBlockState(new BlockPos(60, 63, 20)).toString());
        assertEquals("minecraft:oak_planks", homes.getBlockState(new BlockPos(60, 76, 20)).toString());
        // x 41 lies just past the first chunk's 0 to 40, and at y 67 the wall there is opened to
        // join the two chunks.
        assertTrue(homes.getBlockState(new BlockPos(41, 67, 20)).isAir(), "the shell between two chunks opens");
    }

    @Test
    void teleporterInAHouseSendsToSpawnOncePerThreeSeconds() {
        host.run("tp 0 200 0 miecraft:homes", "place miecraft:home 0 64 0", "tick");
        // The house's own teleporter, set by no player (a player's one leads to the homes instead).
        level("miecraft:homes").setBlock(new BlockPos(20, 65, 20), net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("miecraft:teleporter")).defaultBlockState(), 3);
        // Stepping onto the teleporter sends Dev to the overworld at 0, 64, 0.
        host.run("tp 20 65 20 miecraft:homes", "tick");
        ServerPlayer dev = host.player("Dev");
        assertEquals("minecraft:overworld", dimensionOfDev());
        assertEquals(new BlockPos(0, 64, 0), dev.blockPosition());
        // Going back at once and ticking twice leaves Dev in the homes because the cooldown has
        // not run out; after 3 more seconds the same block sends Dev out again.
        host.run("tp 20 65 20 miecraft:homes", "tick 2");
        assertEquals("miecraft:homes", dimensionOfDev());
        host.run("wait 3");
        assertEquals("minecraft:overworld", dimensionOfDev());
    }

    @Test
    void tunnelStarterBuildsSignedTunnelNorthOnce() throws InterruptedException {
        host.run("tp 0 66 -150", "place miecraft:tunnelstarter 0 64 -100");
        // A real 200 ms pause with no ticks run; the check after it shows nothing is placed yet.
        Thread.sleep(200);
        assertTrue(host.server().overworld().getBlockState(new BlockPos(-3, 65, -101)).isAir(), "blocks are set by the server's ticks");
        // After one second of server time the first tunnel slice at z -101 has bedrock floor,
        // inner floor and roof, lava at x -3 and 3 and air in between, and the second starter at
        // the same spot must not begin another generation.
        List<String> out = host.run("wait 1",
                "place miecraft:tunnelstarter 0 64 -100", "block 0 64 -101", "block -3 65 -101", "block 3 65 -101", "block 0 65 -101",
                "block 0 66 -101", "block 0 73 -101", "block -4 70 -105", "count minecraft:oak_sign 0 66 -200 0 66 -101");
        assertTrue(out.containsAll(List.of("[block] 0 64 -101 minecraft:bedrock", "[block] -3 65 -101 minecraft:lava",
                "[block] 3 65 -101 minecraft:lava", "[block] 0 65 -101 minecraft:bedrock", "[block] 0 66 -101 minecraft:air",
                "[block] 0 73 -101 minecraft:bedrock", "[block] -4 70 -105 minecraft:bedrock")), out.toString());
        // No oak sign stands yet on the centre line at y 66 from z -200 to -101.
        assertEquals("0", count(out, 0));
        // One entry shows the second place added no generation.
        assertEquals(1, StructureGenerator.activeGenerations.size());
        // Dev at 0, 66, -150 lies along the tunnel's path, while the origin checked at the end
        // does not.
        assertTrue(StructureGenerator.isInsideTunnel(host.player("Dev")));
        ServerLevel overworld = host.server().overworld();
        // Waits until the floor exists at z -402, past the range searched for a sign next.
        waitFor(() -> !overworld.getBlockState(new BlockPos(0, 64, -402)).isAir());
        SignBlockEntity sign = null;
        // Scans z -201 down to -400 at y 66 for the first sign; its front's first line must not be
        // empty, and signPositions appears only in the failure message.
        for (int z = -201; z >= -400 && sign == null; z--) {
            sign = overworld.getBlockEntity(new BlockPos(0, 66, z)) instanceof SignBlockEntity s ? s : null;
        }
        assertTrue(sign != null && !sign.getText(true).getMessage(0, false).getString().isEmpty(), "signs at " + StructureGenerator.signPositions);
        host.run("tp 0 64 0");
        assertFalse(StructureGenerator.isInsideTunnel(host.player("Dev")));
    }

    @Test
    void housesAreSavedAndGrowFromTheirChunksAfterALoad() throws Exception {
        // The restart saves the house: type NORMAL, chunk key "0,0" and its dimension id must all
        // be in data.json.
        host.run("tp 0 200 0 miecraft:homes", "place miecraft:home 0 64 0", "tick", "restart");
        String saved = Files.readString(world.resolve("data/data.json"));
        assertTrue(saved.contains("\"type\": \"NORMAL\"") && saved.contains("\"0,0\"") && saved.contains("miecraft:homes"), saved);
        host.stop();
        // Clearing the static maps between stop and start leaves the saved file as the only source
        // of the house.
        StructureGenerator.houseLocations.clear();
        StructureGenerator.houseDataMap.clear();
        host = Host.start(world);
        ServerLevel homes = level("miecraft:homes");
        // Glass in place of the first chunk's ceiling marks it; rebuilding that chunk would put
        // planks back.
        homes.setBlock(new BlockPos(20, 76, 20), net.minecraft.world.level.block.Blocks.GLASS.defaultBlockState(), 3);
        host.run("tp 18 65 18 miecraft:homes");
        waitFor(() -> !homes.getBlockState(new BlockPos(60, 77, 20)).isAir());
        assertEquals("minecraft:bedrock", homes.getBlockState(new BlockPos(60, 63, 20)).toString());
        assertEquals("minecraft:glass", homes.getBlockState(new BlockPos(20, 76, 20)).toString(), "a saved chunk is not built again");
    }

    @Test
    void savedHouseOfAnUnknownTypeIsBuiltAsNormal() throws Exception {
        host.stop();
        Files.createDirectories(world.resolve("data"));
        // A saved house of type CASTLE with no generated chunks; loading it must still produce a
        // normal house with a plank ceiling.
        Files.writeString(world.resolve("data/data.json"), "{\"houseData\":{\"structures\":[{\"x\":0,\"y\":64,\"z\":0,"
                + "\"dimension\":\"miecraft:homes\",\"type\":\"CASTLE\",\"seed\":5,\"generatedChunks\":[]}]}}");
        host = Host.start(world);
        host.run("tp 0 200 0", "tick");
        assertEquals("minecraft:oak_planks", level("miecraft:homes").getBlockState(new BlockPos(20, 76, 20)).toString());
    }

    @Test
    void triggerBuildsTheHouseTypeOfTheDimension() {
        host.run("tp 0 200 0");
        // Called directly with no player on the spot: the ruin house gets its bedrock roof at y 71
        // and nothing at 76, the homes house a plank ceiling at 76, and Dev stays in the
        // overworld.
        StructureGenerator.triggerHouseGeneration(level("miecraft:ruin"), new BlockPos(0, 64, 0));
        StructureGenerator.triggerHouseGeneration(level("miecraft:homes"), new BlockPos(0, 64, 0));
        host.run("tick");
        assertEquals("minecraft:bedrock", level("miecraft:ruin").getBlockState(new BlockPos(20, 71, 20)).toString());
        assertTrue(level("miecraft:ruin").getBlockState(new BlockPos(20, 76, 20)).isAir());
        assertEquals("minecraft:oak_planks", level("miecraft:homes").getBlockState(new BlockPos(20, 76, 20)).toString());
        assertEquals(Level.OVERWORLD, host.player("Dev").level().dimension());
    }
}
