/*
 * Checks phase 3.1 and phase 3 in a host: the slowing and HUD countdown of the first part, the
 * tagged NULL and the block rewriting of the second, what a death does in either part, then phase
 * 3's fake tab entry, its block conversion, and its saved NULL and glitch timers. The HUD and chat
 * are read from the host's printed lines, client state from StartPizdezaMod.clientData and the
 * sound manager, and the timers from the saved phase3 section. A skin cache file under config is
 * written once for all tests, so the fake tab entry has a skin without a request, and it is
 * removed afterwards only if this class created it.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import net.mcreator.miecraft.Telegramcontrolmod.Phase;
import net.mcreator.miecraft.init.MiecraftModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Phase 3.1 (StartPizdezaMod's two parts), the way from it into phase 3, and phase 3's tab entry and timers. */
class Phase3Test {
    static final Path SKIN_CACHE = Path.of("config/miecraft_null_black_skin_cache.json");
    static final String PIZDEZA = "miecraft:pizdeza_data";
    static final ResourceLocation SOUND = ResourceLocation.parse("miecraft:pizdezasound");
    /**
     * Accepts "." or "," as the decimal mark and keeps whole numbers: "[screen] Null is 812,4
     * blocks away from you | 27.0 sec" gives 812 in group 1 and 27 in group 3, and without the
     * seconds part group 3 is null.
     */
    static final Pattern HUD = Pattern.compile("\\[screen] Null is (\\d+)[.,]\\d blocks away from you( \\| (\\d+)[.,]\\d sec)?");
    /**
     * A spam line is a chat line to Dev or Bob made only of capital letters, apostrophes and
     * spaces.
     */
    static final Pattern SPAM = Pattern.compile("\\[chat (Dev|Bob)] [A-Z' ]+");
    /**
     * These flags record what writeSkinCache created, so dropSkinCache deletes only that and
     * leaves an existing cache or folder alone.
     */
    static boolean ownCache;
    static boolean ownConfigDir;
    @TempDir
    Path world;
    Host host;

    /** NullFakePlayerTab reads its skin from this cache, as the placeholder key makes no request. */
    @BeforeAll
    static void writeSkinCache() throws IOException {
        if (!Files.exists(SKIN_CACHE)) {
            // The folder is checked before createDirectories makes it.
            ownConfigDir = !Files.exists(SKIN_CACHE.getParent());
            Files.createDirectories(SKIN_CACHE.getParent());
            Files.writeString(SKIN_CACHE, "{\"value\":\"black-skin-value\",\"signature\":\"black-skin-signature\"}");
            ownCache = true;
        }
    }

    @AfterAll
    static void dropSkinCache() throws IOException {
        if (ownCache) {
            Files.delete(SKIN_CACHE);
        }
        if (ownConfigDir) {
            // The folder goes after the file, since Files.delete needs a directory to be empty.
            Files.delete(SKIN_CACHE.getParent());
        }
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The HUD's first distance line, as "Null is D blocks away" (D whole) with the seconds left, if shown. */
    private static int[] hud(List<String> out) {
        for (String line : out) {
            Matcher m = HUD.matcher(line);
            if (m.matches()) {
                // Returns only the first matching line, with -1 when no seconds are shown; no
                // match at all fails the test and shows the lines seen.
                return new int[] { Integer.parseInt(m.group(1)), m.group(3) == null ? -1 : Integer.parseInt(m.group(3)) };
            }
        }
        throw new AssertionError("no distance on the HUD: " + out);
    }

    private JsonObject phase3Timers() throws IOException {
        return JsonParser.parseString(Files.readString(world.resolve("data/data.json"))).getAsJsonObject().getAsJsonObject("phase3");
    }

    @Test
    void firstPartSlowsEveryoneCountsDownOnTheHudAndRefusesBlocks() {
        host = Host.start(world);
        host.run("join Bob");
        List<String> out = host.run("/tsn phase set 3.1");
        // Both players get slowness, printed as 620 4, and the pizdeza_data payload.
        assertTrue(out.containsAll(List.of("[effect Dev] +minecraft:slowness 620 4", "[effect Bob] +minecraft:slowness 620 4",
                "[payload Dev] " + PIZDEZA, "[payload Bob] " + PIZDEZA)), out.toString());
        // The client's countdown starts at 1000 blocks.
        assertEquals(1000.0, StartPizdezaMod.clientData.currentBlocks);

        int first = hud(host.run("tick", "screen"))[0];
        int later = hud(host.run("wait 2", "screen"))[0];
        // Two seconds later the distance has fallen by over 100 blocks from a first reading above
        // 950.
        assertTrue(first > 950 && later < first - 100, first + " then " + later);
        assertTrue(Minecraft.getInstance().getSoundManager().playing().contains(SOUND));

        // get(0) is the block line, and it is still not air after the break, so the break was
        // refused.
        assertFalse(host.run("break 3 63 3", "block 3 63 3").get(0).endsWith("minecraft:air"));
        // A placed stone does not appear either; only the air line is printed.
        assertEquals(List.of("[block] 3 64 3 minecraft:air"), host.run("place minecraft:stone 3 64 3", "block 3 64 3"));
    }

    @Test
    void secondPartBringsTheTaggedNullWhoRewritesBlocksThenEndsAfterItsTime() {
        host = Host.start(world);
        // Waiting 31.1 s brings the second part, as phase2Active below confirms.
        host.run("/tsn phase set 3.1", "wait 31.1");
        ServerLevel level = host.server().overworld();
        Entity nul = level.getAllEntities().stream().filter(e -> e.getType() == MiecraftModEntities.NULLL.get()).findFirst().orElseThrow();
        // The NULL stands 5 blocks off in x and z from Dev's place, just as Ann at 100 64 100 gets
        // hers at 105 65 105 in the next test.
        assertEquals(new BlockPos(5, 65, 5), nul.blockPosition());
        assertTrue(nul.getTags().contains("pizdeza_null_marker"));
        assertTrue(StartPizdezaMod.clientData.phase2Active && Minecraft.getInstance().getSoundManager().playing().contains(SOUND));

        List<String> out = host.run("screen");
        int[] shown = hud(out);
        // The HUD now reads 7 whole blocks to that NULL and between 16 and 31 seconds left.
        assertTrue(shown[0] == 7 && shown[1] > 15 && shown[1] <= 31, out.toString());
        assertTrue(out.contains("[screen] RUN"));
        // Besides RUN, at least eight different all-caps screen lines are shown.
        assertTrue(out.stream().filter(l -> l.matches("\\[screen] [A-Z:' ]+") && !l.equals("[screen] RUN")).distinct().count() >= 8);

        // With the player far away, only the NULL rewrites what is around it: grass laid there becomes nylium.
        host.run("tp 0 64 200");
        // A layer of 11 × 11 grass blocks at y 66, from 0 to 10 in x and z; all 121 must be
        // crimson nylium after 200 ticks.
        for (int x = 0; x <= 10; x++) {
            for (int z = 0; z <= 10; z++) {
                level.setBlock(new BlockPos(x, 66, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        host.run("tick 200");
        assertEquals(List.of("[count] 121"), host.run("count minecraft:crimson_nylium 0 66 0 10 66 10"));

        out = host.run("wait 31.2");
        // Another 31.2 s later the NULL is gone and the sound has stopped on both the server and
        // the client.
        assertTrue(nul.isRemoved() && out.contains("[sound stop] miecraft:pizdezasound master"), out.toString());
        assertFalse(Minecraft.getInstance().getSoundManager().playing().contains(SOUND));
        assertFalse(StartPizdezaMod.clientData.phase2Active);
        // With no death the phase stays 3.1 after the second part ends.
        assertEquals(Phase.PHASE_3_1, Telegramcontrolmod.getCurrentPhase());
    }

    @Test
    void secondPartBringsANullToAPlayerWithoutOperatorRights() {
        host = Host.start(world);
        // Ann joins without operator rights and stands 100 blocks off in x and z, so a NULL at 105
        // 65 105 is hers.
        host.run("join Ann", "as Ann", "tp 100 64 100", "as Dev", "/tsn phase set 3.1", "wait 31.1");
        assertTrue(host.server().overworld().getAllEntities().stream().anyMatch(e -> e.getType() == MiecraftModEntities.NULLL.get()
                && e.blockPosition().equals(new BlockPos(105, 65, 105))));
    }

    @Test
    void deathInTheSecondPartEndsItForEveryoneAndEntersPhaseThree() {
        host = Host.start(world);
        host.run("join Bob", "/tsn phase set 3.1");
        // A death in the first part sends Dev the payload again but keeps the first part and the
        // phase.
        List<String> out = host.run("die", "tick");
        assertTrue(out.contains("[death Dev]") && out.contains("[payload Dev] " + PIZDEZA));
        assertTrue(StartPizdezaMod.clientData.phase1Active && !StartPizdezaMod.clientData.isSpamming);
        assertEquals(Phase.PHASE_3_1, Telegramcontrolmod.getCurrentPhase());

        host.run("wait 31.1");
        assertTrue(StartPizdezaMod.clientData.phase2Active);
        // A death in the second part ends it for both players: the sound stops, Bob also gets the
        // payload, the phase becomes 3 and the spam starts.
        out = host.run("die");
        assertTrue(out.containsAll(List.of("[sound stop] miecraft:pizdezasound master", "[payload Bob] " + PIZDEZA)), out.toString());
        assertEquals(Phase.PHASE_3, Telegramcontrolmod.getCurrentPhase());
        assertTrue(StartPizdezaMod.clientData.isSpamming);

        // Within 10.1 s each player gets at least 15 spam lines, after which spamming has ended.
        out = host.run("wait 10.1");
        for (String name : List.of("Dev", "Bob")) {
            long spam = out.stream().filter(l -> l.startsWith("[chat " + name + "]") && SPAM.matcher(l).matches()).count();
            assertTrue(spam >= 15, name + ": " + spam);
        }
        assertFalse(StartPizdezaMod.clientData.isSpamming);
    }

    @Test
    void phaseThreeShowsTheFakeNullToEveryoneConvertsEveryTickAndFiresItsTimers() throws IOException {
        host = Host.start(world);
        host.run("join Bob");
        List<String> out = host.run("/tsn phase set 3");
        // Every online player gets the fake NULL tab entry, and a player who joins later gets it
        // on joining.
        assertTrue(out.containsAll(List.of("[tablist Dev] +NULL skin", "[tablist Bob] +NULL skin")), out.toString());
        assertTrue(host.run("join Carl").contains("[tablist Carl] +NULL skin"));
        // The first packet sent to Carl holds the entry, and its textures property carries the
        // value written to the skin cache.
        var entry = host.player("Carl").connection.connection.sent().get(0).entries().get(0);
        assertEquals("black-skin-value", entry.getProperties().get("textures").iterator().next().value());

        ServerLevel level = host.server().overworld();
        // A 15 × 15 layer of cobblestone, 225 blocks, at y 66 around the origin.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                level.setBlock(new BlockPos(x, 66, z), Blocks.COBBLESTONE.defaultBlockState(), 3);
            }
        }
        int converted = 0;
        for (int i = 0; i < 3; i++) {
            host.run("tick");
            // substring(8) drops "[count] ", which is 8 characters; the count must rise on each of
            // the three ticks, so conversion continues every tick.
            int now = Integer.parseInt(host.run("count minecraft:blackstone -7 66 -7 7 66 7").get(0).substring(8));
            assertTrue(now > converted, "tick " + i + ": " + now);
            converted = now;
        }
        host.stop();

        // A saved world in phase 3 whose NULL and glitch times have passed.
        world = world.resolve("saved");
        // One second before now, so both saved times have already passed when the host starts.
        long past = System.currentTimeMillis() - 1000;
        Files.createDirectories(world.resolve("data"));
        Files.writeString(world.resolve("data/data.json"), "{\"phase\":{\"phase\":\"PHASE_3\",\"phase2StartTime\":" + past
                + "},\"phase3\":{\"nullTime\":" + past + ",\"glitchTime\":" + past + "}}");
        // These settings bound the new delays checked below, so they are set before the host
        // starts.
        SharedDataStore.phase3NullMinMinutes = 10;
        SharedDataStore.phase3NullMaxMinutes = 20;
        SharedDataStore.phase3GlitchMinMinutes = 5;
        SharedDataStore.phase3GlitchMaxMinutes = 10;
        host = Host.start(world);
        long start = System.currentTimeMillis();
        out = host.run("tick");
        assertTrue(out.containsAll(List.of("[NullJumpscare] Ручной спавн NULL для Dev", "[payload Dev] miecraft:world_control")), out.toString());
        JsonObject timers = phase3Timers();
        long nullIn = timers.get("nullTime").getAsLong() - start;
        long glitchIn = timers.get("glitchTime").getAsLong() - start;
        // Each new time falls within its range of minutes from the start, with a second of slack
        // either way: NULL between 599 and 1201 s ahead, glitch between 299 and 601 s.
        assertTrue(nullIn >= 10 * 60_000L - 1000 && nullIn <= 20 * 60_000L + 1000, "NULL in " + nullIn);
        assertTrue(glitchIn >= 5 * 60_000L - 1000 && glitchIn <= 10 * 60_000L + 1000, "glitch in " + glitchIn);
        // The next tick prints no line with the Telegramcontrolmod phase 3 prefix, so loading the
        // saved phase does not start it again.
        assertTrue(host.run("tick").stream().noneMatch(l -> l.startsWith("[Telegramcontrolmod] Фаза 3")));
    }

    @Test
    void phaseThreeKeepsItsTimersOverARestart() throws IOException {
        host = Host.start(world);
        host.run("/tsn phase set 3");
        JsonObject timers = phase3Timers();
        host.run("restart");
        // After the restart the accelerated phase 3 is active again, and the saved timers equal
        // those from before.
        assertTrue(Telegramcontrolmod.isPhase3AcceleratedActive());
        assertEquals(timers, phase3Timers());
        assertTrue(host.run("tick").stream().noneMatch(l -> l.startsWith("[Telegramcontrolmod] Фаза 3")));
    }
}
