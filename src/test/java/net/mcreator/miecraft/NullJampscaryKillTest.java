/*
 * Drives NullJampscaryKill and its helpers through a host on a saved world: NULL spawns,
 * mikhail_last and sergey_miner, teleporters and the ruin, the bed trap, tunnels, reputation
 * losses, forced structures, the phase-1 events and the saved state across restarts. Most tests
 * first write data/data.json with start, so a timer is due only when a test makes it due, then run
 * host commands and read the printed lines, the entities in every level and the JSON saved back.
 * Because the class keeps its state in statics, teardown restores Dev's reputation and the
 * structure settings, and one test loads a second world in between to show that state comes from
 * disk.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import net.mcreator.miecraft.NullJampscaryKill.ReputationLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NULL and its kin, teleporters, tunnels, reputation, structures and the phase-1 events, as the host runs them. */
class NullJampscaryKillTest {
    /**
     * Dev's id as offline mode derives it, from "OfflinePlayer:" plus the name, so the saved
     * reputation map and getPlayerReputation use the same key as the host's player.
     */
    static final UUID DEV = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
    static final String NULL = "miecraft:null_jampscary";
    /**
     * Last spawn times of 0 with delays of 1 ms make both the ground and the sky NULL due at the
     * first check; start appends this after the one-hour defaults, so these values override them.
     */
    static final String DUE = ",\"lastNullSpawnTime\":0,\"nextSpawnDelay\":1,\"lastSkyNullSpawnTime\":0,\"nextSkySpawnDelay\":1";
    @TempDir
    Path world;
    Host host;

    @AfterEach
    void stop() {
        // The class's state is static: later tests expect Dev's first reputation and the default settings.
        NullJampscaryKill.setPlayerReputationManual(DEV, ReputationLevel.NORMAL);
        host.stop();
        // forcedStructuresComeFromTheirListsAwayFromPlayersAndRestartTheirCountdowns sets these to
        // 5 and 7 minutes, so they are put back after every test.
        SharedDataStore.mainStructureMinMinutes = 8;
        SharedDataStore.mainStructureMaxMinutes = 15;
        SharedDataStore.sideStructureMinMinutes = 12;
        SharedDataStore.sideStructureMaxMinutes = 25;
    }

    /** A saved world in the phase, with Dev's reputation, no timer due but by timers, the class's other sections empty or as in extra. */
    private void start(String phase, String rep, String timers, String extra) throws Exception {
        long now = System.currentTimeMillis();
        String last = "worldStartTime lastMessageTime lastSongTime lastNullSpawnTime lastSkyNullSpawnTime lastWhyEventTime lastOpenGlEventTime "
                + "lastLightningEventTime lastMandatoryStructureSpawnTime lastSideStructureSpawnTime";
        String next = "nextSpawnDelay nextSkySpawnDelay nextWhyEventDelay nextOpenGlEventDelay nextLightningEventDelay";
        // The regex turns every name in last and next into a member, set to the current time or to
        // 3600000 ms (one hour), and the spaces then become commas: "worldStartTime
        // lastMessageTime" becomes "worldStartTime":now,"lastMessageTime":now. timers follows
        // inside glitchTimer and must begin with a comma, as must extra, which follows the empty
        // sections at the top level.
        Files.createDirectories(world.resolve("data"));
        // Later members win, and every section the class reads at server start is there: its state is static.
        Files.writeString(world.resolve("data/data.json"), "{\"phase\":{\"phase\":\"" + phase + "\"},\"glitchTimer\":{\"worldStarted\":true,"
                + (last.replaceAll("(\\w+)", "\"$1\":" + now) + " " + next.replaceAll("(\\w+)", "\"$1\":3600000")).replace(' ', ',')
                + ",\"achievementGiven\":true" + timers + "},\"nullReputation\":{\"playerReputations\":{\"" + DEV + "\":\"" + rep + "\"}},"
                + "\"nullReputationBlocks\":{},\"structureReputationBlocks\":{},\"structureZones\":[],\"teleporterData\":[],"
                + "\"ruinTeleporterData\":[]" + extra + "}");
        host = Host.start(world);
    }

    private JsonObject saved() {
        // The IOException is wrapped as unchecked so saved can be called inside the lambdas passed
        // to until and to assertions.
        try {
            return JsonParser.parseString(Files.readString(world.resolve("data/data.json"))).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private ServerLevel level(String id) {
        return host.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    private String dimension() {
        return host.player("Dev").level().dimension().location().toString();
    }

    /**
     * Collects from every level the server has, so an entity is found whichever dimension it
     * spawned in.
     */
    private List<Entity> entities(String type) {
        List<Entity> out = new ArrayList<>();
        host.server().getAllLevels().forEach(l -> out.addAll(l.getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(type)).toList()));
        return out;
    }

    /** How many NULLs stand on the ground, float in the sky, crawl. */
    private List<Long> nulls() {
        // For the middle slot the pose does not matter, because every no-gravity NULL counts as a
        // sky one; the first and third slots count only NULLs with gravity and that pose, so no
        // flying NULL is counted twice. One of each gives [1, 1, 1].
        return Stream.of(Pose.STANDING, null, Pose.SWIMMING).map(p -> entities(NULL).stream()
                .filter(e -> p == null ? e.isNoGravity() : !e.isNoGravity() && e.getPose() == p).count()).toList();
    }

    /** Runs the call on the server thread in one tick; returns what that tick printed. */
    private List<String> call(Runnable call) {
        // The call is queued with execute rather than run here, and the tick command lets the
        // server process it, so its prints are among the returned lines.
        host.server().execute(call);
        return host.run("tick");
    }

    /** Runs the server in real time until done holds for what it printed meanwhile, at most 10 s; returns that. */
    private List<String> until(Predicate<List<String>> done) {
        List<String> out = new ArrayList<>();
        // done is tested before each 0.1 s wait against every line gathered so far, so a condition
        // that already holds returns an empty list at once; after 100 waits the loop returns
        // anyway and the caller's assertion decides. Several callers ignore the lines and test
        // saved state or the player instead.
        for (int i = 0; i < 100 && !done.test(out); i++) {
            out.addAll(host.run("wait 0.1"));
        }
        return out;
    }

    private static long count(List<String> out, String text) {
        // Matches the text anywhere in a line, so "[chat" counts every chat line whoever receives
        // it.
        return out.stream().filter(l -> l.contains(text)).count();
    }

    /** Bob stands in the ruin on mossy cobblestone, Dev in a house of the homes on its planks, off a room's middle (a teleporter's place). */
    private void bobInTheRuinDevInAHouse() {
        ServerLevel ruin = level("miecraft:ruin");
        // 441 is 21 × 21: i % 21 - 10 runs x from -10 to 10 and i / 21 - 10 does the same for z,
        // so i = 22 sets (-9, 64, -9). Bob then stands at 0 65 0, in the middle of this floor.
        for (int i = 0; i < 441; i++) {
            ruin.setBlock(new BlockPos(i % 21 - 10, 64, i / 21 - 10), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
        }
        // Dev is first sent high over the homes so that placing home at 0 64 0, followed by a
        // tick, builds the house before Dev is moved onto its planks at 18 65 18.
        host.run("join Bob", "as Bob", "tp 0 65 0 miecraft:ruin", "as Dev", "tp 0 200 0 miecraft:homes", "place miecraft:home 0 64 0", "tick",
                "tp 18 65 18");
    }

    @Test
    void idleBringsNoNullCrossMessageOrSong() throws Exception {
        // BAD reputation, a due message, both NULLs due, and a world start ten minutes (600000 ms)
        // back: in IDLE none of it may bring a chat line, a sound, netherrack in the counted box,
        // or a NULL within 200 ticks.
        start("IDLE", "BAD", DUE + ",\"lastMessageTime\":0,\"worldStartTime\":" + (System.currentTimeMillis() - 600_000), "");
        List<String> out = host.run("tick 200", "count minecraft:netherrack -30 30 -30 30 90 30");
        assertEquals(0, count(out, "[chat") + count(out, "[sound"), out.toString());
        assertTrue(out.contains("[count] 0") && entities(NULL).isEmpty());
    }

    @Test
    void nullsSpawnNearAPlayerWhenTheirDelayRunsOutOneOfEachAtATime() throws Exception {
        start("PHASE_1", "NORMAL", DUE, "");
        host.run("look 0 90", "tick"); // looking down, Dev sees neither the sky NULL nor the crawler
        NullJampscaryKill.manualSpawnCrawlNull(); // its timer is unsaved: it comes by its call if not by the tick
        assertEquals(List.of(1L, 1L, 1L), nulls());
        // Every NULL must be within 51 blocks of the origin horizontally and below y 115, and
        // exactly those at y 84 or above fly.
        entities(NULL).forEach(e -> assertTrue(Math.hypot(e.getX(), e.getZ()) <= 51 && e.getY() < 115 && e.isNoGravity() == e.getY() >= 84));
        JsonObject t = saved().getAsJsonObject("glitchTimer"); // the next delays: 20-40 and 10-30 minutes, the settings' defaults
        // Integer division gives whole minutes, so 1500000 ms reads as 25, inside the ground
        // range.
        long ground = t.get("nextSpawnDelay").getAsLong() / 60_000, sky = t.get("nextSkySpawnDelay").getAsLong() / 60_000;
        assertTrue(ground >= 20 && ground < 40 && sky >= 10 && sky < 30, t.toString());
        // The first pass starts with the three NULLs from the tick still present, so it checks
        // that spawning each kind again still leaves one; the second pass starts from none, after
        // the removal below.
        for (int i = 0; i < 2; i++) {
            NullJampscaryKill.manualSpawnJumpscare(host.player("Dev"));
            NullJampscaryKill.manualSpawnSkyNull();
            NullJampscaryKill.manualSpawnCrawlNull();
            assertEquals(List.of(1L, 1L, 1L), nulls(), "at once, and only one of each");
            entities(NULL).forEach(e -> e.remove(Entity.RemovalReason.DISCARDED));
        }
        // The new delays are at least ten minutes, so forty ticks bring no NULL back.
        host.run("tick 40");
        assertTrue(entities(NULL).isEmpty());
    }

    @Test
    void mikhailAndSergeyComeInPhaseOneAndNotAgainWithinTheirIntervals() throws Exception {
        // Their last times are unsaved wall-clock fields: due until they first come, and only this test brings them.
        start("IDLE", "NORMAL", "", "");
        bobInTheRuinDevInAHouse();
        // One tick in IDLE with Bob in the ruin and Dev in a house gives both visitors their
        // chance, and neither may come.
        host.run("tick");
        assertTrue(entities("miecraft:mikhail_last").isEmpty() && entities("miecraft:sergey_miner").isEmpty(), "not before phase 1");
        host.run("/tsn phase set 1", "tick");
        // get(0) throws if none came, so these lines also assert that each one came.
        Entity mikhail = entities("miecraft:mikhail_last").get(0);
        Entity sergey = entities("miecraft:sergey_miner").get(0);
        assertEquals(host.player("Dev").level(), mikhail.level());
        // sergey_miner stands in the ruin, on the mossy floor laid for Bob.
        assertEquals("minecraft:mossy_cobblestone", level("miecraft:ruin").getBlockState(sergey.blockPosition().below()).toString());
        sergey.remove(Entity.RemovalReason.KILLED);
        // Twenty ticks after its removal sergey_miner has not come back and mikhail_last is still
        // the only one, because both are inside their intervals.
        host.run("tick 20");
        assertEquals(List.of(mikhail), entities("miecraft:mikhail_last"));
        assertTrue(entities("miecraft:sergey_miner").isEmpty());
    }

    @Test
    void placedTeleportersLeadToTheHomesAndTheRuinAndAreRestoredAfterARestart() throws Exception {
        start("IDLE", "NORMAL", "", "");
        // Using the teleporter cancels the right-click and puts Dev in the homes at 0 100 0 within
        // the tick.
        List<String> out = host.run("place miecraft:teleporter 5 64 5", "place miecraft:telepoeterstatua 8 64 8", "use 5 64 5", "tick");
        assertTrue(out.contains("[host] right-click cancelled") && dimension().equals("miecraft:homes"), out.toString());
        assertEquals(new BlockPos(0, 100, 0), host.player("Dev").blockPosition());
        assertFalse(StructureGenerator.houseLocations.isEmpty(), "the house is built around the arrival");
        // Each placed block is saved as a "manual" overworld entry in its own list.
        String manual = "[{\"x\":%d,\"y\":64,\"z\":%d,\"structure\":\"manual\",\"dimension\":\"minecraft:overworld\"}]";
        assertEquals(String.format(manual, 5, 5), saved().get("teleporterData").toString());
        assertEquals(String.format(manual, 8, 8), saved().get("ruinTeleporterData").toString());
        host.run("tp 5.5 65 5.5 minecraft:overworld", "tick"); // standing on it, within 1.5 s of the last use
        assertEquals("minecraft:overworld", dimension());
        // After two seconds the cooldown is over, and standing on the teleporter sends Dev to the
        // homes again.
        host.run("wait 2");
        assertEquals("miecraft:homes", dimension());

        // The counts cover a 3 × 3 square at y 99 around the arrival, in this order: planks,
        // statuu, then the exit statue.
        out = host.run("tp 0 64 0 minecraft:overworld", "use 8 64 8", "count minecraft:oak_planks -1 99 -1 1 99 1",
                "count miecraft:statuu -1 99 -1 1 99 1", "count miecraft:telepoeterstatua -1 99 -1 1 99 1");
        assertEquals("miecraft:ruin", dimension());
        // The first entry (no other test enters the ruin by a statue) lays the platform; the exit goes on its edge, or rarely in the ceiling a second later.
        String platform = out.stream().filter(l -> l.startsWith("[count]")).toList().toString();
        // The square holds 9 blocks: 7 planks, one statuu and the exit statue, or 8 planks and one
        // statuu when the exit is not on the edge.
        assertTrue(platform.equals("[[count] 7, [count] 1, [count] 1]") || platform.equals("[[count] 8, [count] 1, [count] 0]"), platform);
        // Waits up to 10 s for the saved JSON to name the ruin exit, wherever it was placed.
        until(o -> saved().toString().contains("ruin_exit"));
        assertTrue(saved().toString().contains("ruin_exit"));

        // After the restart, standing on the overworld statue at 8 64 8 still leads into the ruin,
        // so ruinTeleporterData was read back from disk.
        host.run("restart", "tp 8.5 65 8.5", "tick");
        assertEquals("miecraft:ruin", dimension());
        // The wait lets the 1.5 s cooldown pass before a new statue inside the ruin is used.
        host.run("wait 1.5", "place miecraft:telepoeterstatua 3 100 0", "use 3 100 0"); // in the ruin, each leads out
        assertEquals("minecraft:overworld", dimension());
        // The teleporter placed before the restart still works once Dev stands on it.
        host.run("tp 5.5 65 5.5", "tick");
        assertEquals("miecraft:homes", dimension());
    }

    @Test
    void rightClickingABedShowsTheErrorAndHurtsAfter300Ms() throws Exception {
        start("IDLE", "NORMAL", "", "");
        long t0 = System.currentTimeMillis();
        // The error and the damage come after a delay, so until keeps gathering lines until the
        // action bar text arrives.
        List<String> out = new ArrayList<>(host.run("place minecraft:red_bed 3 64 3", "use 3 64 3", "tick"));
        out.addAll(until(o -> o.contains("[actionbar Dev] err.null.10101001")));
        // The time is measured from before the use, so this bounds the delay from below by 300 ms.
        assertTrue(System.currentTimeMillis() - t0 >= 300);
        // Only the action bar and hurt lines are kept: the message first, then one point of magic
        // damage, each exactly once.
        assertEquals(List.of("[actionbar Dev] err.null.10101001", "[hurt Dev] 1.0 magic"),
                out.stream().filter(l -> l.startsWith("[actionbar") || l.startsWith("[hurt")).toList());
        assertFalse(host.player("Dev").isSleeping(), "the bed's player is woken");
        // Using the block at 0 63 0 instead brings no hurt line within half a second.
        assertEquals(0, count(host.run("use 0 63 0", "wait 0.5"), "[hurt"));
    }

    @Test
    void inATunnelInPhaseOneThePlayerCannotSprintAndIsSlowed() throws Exception {
        start("IDLE", "NORMAL", "", "");
        ServerPlayer dev = host.player("Dev");
        // The tunnel starter goes 50 blocks ahead of Dev along z, and until waits up to 10 s for
        // Dev to count as inside the tunnel it makes.
        host.run("tp 0 66 -150", "place miecraft:tunnelstarter 0 64 -100");
        until(o -> StructureGenerator.isInsideTunnel(dev));
        // Outside phase 1 the tunnel neither stops the sprint nor prints a slowness line.
        assertTrue(count(host.run("sprint on", "tick"), "slowness") == 0 && dev.isSprinting(), "not before phase 1");
        List<String> in = host.run("/tsn phase set 1", "tick");
        // In phase 1 the same tick stops the sprint and adds slowness, printed as 20 0.
        assertTrue(!dev.isSprinting() && in.contains("[effect Dev] +minecraft:slowness 20 0"), in.toString());
        // Back at the origin, outside the tunnel, the only slowness line is its removal, and
        // sprinting holds again.
        assertEquals(List.of("[effect Dev] -minecraft:slowness"), host.run("tp 0 64 0", "sprint on", "tick").stream().filter(l -> l.contains("slowness")).toList());
        assertTrue(dev.isSprinting());
    }

    @Test
    void breakingACrossTenStructureBlocksOrATotemBlockLowersReputationSilently() throws Exception {
        // EXCELLENT is three steps above BAD; the one structure zone spans 20 to 40 in x and z and
        // 60 to 80 in y.
        start("IDLE", "EXCELLENT", "", ",\"structureZones\":[{\"minX\":20,\"minY\":60,\"minZ\":20,\"maxX\":40,\"maxY\":80,\"maxZ\":40}]");
        List<String> out = new ArrayList<>();
        // A cross at x 5, z 5: a column from y 64 to 67 with arms at y 66 on x 4 and 6, six
        // blocks, the same count the phase-one test expects from spawnCross.
        for (String xy : List.of("5 64", "5 65", "5 66", "5 67", "4 66", "6 66")) {
            host.run("place minecraft:netherrack " + xy + " 5");
        }
        out.addAll(host.run("break 5 64 5", "break 5 66 5"));
        assertEquals(ReputationLevel.GOOD, NullJampscaryKill.getPlayerReputation(DEV), "its foot has no arms, its middle has");
        for (int i = 0; i < 10; i++) {
            // Each pass breaks one block inside the zone, at x 30 and z 21 to 30, and one outside
            // it at x 10; only after the tenth pass does GOOD become NORMAL.
            out.addAll(host.run("break 30 63 " + (21 + i), "break 10 63 " + i));
            assertEquals(i < 9 ? ReputationLevel.GOOD : ReputationLevel.NORMAL, NullJampscaryKill.getPlayerReputation(DEV));
        }
        // In the error dimension, breaking the block at 50 67 0 strikes lightning at Dev; these
        // lines are kept out of out, which must stay silent.
        List<String> totem = host.run("tp 50 64 -12 miecraft:error", "tick", "break 50 67 0");
        assertTrue(totem.contains("[lightning] 50, 64, -12"), totem.toString());
        // Then plain stone at the same position in the overworld is broken; after both breaks the
        // reputation is BAD.
        out.addAll(host.run("tp 50 64 -12 minecraft:overworld", "place minecraft:stone 50 67 0", "break 50 67 0"));
        assertEquals(ReputationLevel.BAD, NullJampscaryKill.getPlayerReputation(DEV));
        assertEquals(0, count(out, "[chat") + count(out, "[actionbar") + count(out, "[lightning]"), out.toString());
    }

    /** Forces a structure: one of names, 30+ blocks from Dev, with its zone recorded around it. */
    private void force(BooleanSupplier force, String... names) {
        // The supplier runs on the server thread and must return true; that tick's lines are kept
        // as one string to search.
        String out = call(() -> assertTrue(force.getAsBoolean())).toString();
        var zones = saved().getAsJsonArray("structureZones");
        JsonObject zone = zones.get(zones.size() - 1).getAsJsonObject();
        // The newest zone is the last in the saved array, and 16 added to its minimum corner gives
        // the spot the log line names: minX 24 and minZ -46 give x 40 and z -30, 50 blocks from
        // the origin.
        int x = zone.get("minX").getAsInt() + 16, z = zone.get("minZ").getAsInt() + 16;
        String at = " на BlockPos{x=" + x + ", y=64, z=" + z + "}";
        // The distance is measured from the world origin, and one printed line must hold one of
        // the listed names directly before that position.
        assertTrue(Math.hypot(x, z) >= 30 && Stream.of(names).anyMatch(n -> out.contains(" " + n + at)), out);
    }

    @Test
    void forcedStructuresComeFromTheirListsAwayFromPlayersAndRestartTheirCountdowns() throws Exception {
        start("IDLE", "NORMAL", "", "");
        // Setting min equal to max makes each countdown exact: 5 minutes is 300 s, 7 minutes 420
        // s.
        SharedDataStore.mainStructureMinMinutes = SharedDataStore.mainStructureMaxMinutes = 5;
        SharedDataStore.sideStructureMinMinutes = SharedDataStore.sideStructureMaxMinutes = 7;
        force(NullJampscaryKill::forceSpawnMandatoryStructure, "house", "pik", "statua", "hause2");
        force(NullJampscaryKill::forceSpawnSideStructure, "portal", "maboi", "fire", "teserakt");
        // A second may pass between the forced spawn and this read, hence 299 or 300, and likewise
        // 419 or 420.
        assertTrue(List.of(299L, 300L).contains(NullJampscaryKill.getMandatoryStructureSecondsUntilNext()));
        assertTrue(List.of(419L, 420L).contains(NullJampscaryKill.getSideStructureSecondsUntilNext()));
        host.run("leave Dev");
        // With no player online both calls return false and add no zone, so the saved list keeps
        // its two.
        assertFalse(NullJampscaryKill.forceSpawnMandatoryStructure() || NullJampscaryKill.forceSpawnSideStructure());
        assertEquals(2, saved().getAsJsonArray("structureZones").size());
    }

    @Test
    void phaseOneEventsReachThePlayers() throws Exception {
        // BAD reputation, the WHY event and lightning due, and the achievement not yet given.
        start("PHASE_1", "BAD", ",\"lastWhyEventTime\":1,\"nextWhyEventDelay\":1,\"lastLightningEventTime\":1,\"nextLightningEventDelay\":1,"
                + "\"achievementGiven\":false", "");
        List<String> due = host.run("look 0 90", "tick"); // a crawler may come: Dev does not see it
        // Both the WHY effect and the lightning at 0, 64, 0 arrive in the first tick.
        assertTrue(due.containsAll(List.of("[effect Dev] +miecraft:why 1200 0", "[lightning] 0, 64, 0")), due.toString());
        assertEquals(0, count(host.run("tick 20"), "[lightning]"), "the next comes 10 to 20 minutes later");

        List<String> glitch = call(NullJampscaryKill::manualGlitchMessage);
        // A glitch message is one chat line plus one cave ambient sound, both to Dev.
        assertEquals(List.of(1L, 1L), List.of(count(glitch, "[chat Dev] "), count(glitch, "[sound Dev] minecraft:ambient.cave")));
        assertEquals(1, count(call(() -> NullJampscaryKill.broadcastRandomGlitchMessage(host.server())), "[chat Dev] "));
        List<String> songs = List.of("false_calm_2", "false_subwoofer_lullaby", "heartbeat", "moon_glitch", "null_dimension_ambient", "null_sad",
                "purgatory_ambience", "trevoga");
        List<String> sound = call(NullJampscaryKill::manualPlaySong).stream().filter(l -> l.startsWith("[sound Dev] miecraft:")).toList();
        // substring(21) cuts off "[sound Dev] miecraft:", which is 12 plus 9 characters, leaving
        // the sound name to find among the eight songs.
        assertTrue(sound.size() == 1 && songs.contains(sound.get(0).substring(21)), sound.toString());
        host.run("place minecraft:oak_door 2 64 2");
        // The first call opens the door at 2 64 2 with the wooden door's open sound and the second
        // closes it; the block's open flag is checked after each.
        for (String open : List.of("open", "close")) {
            assertTrue(call(NullJampscaryKill::manualToggleDoors).contains("[sound Dev] minecraft:block.wooden_door." + open));
            assertTrue(host.run("block 2 64 2").contains("[block] 2 64 2 minecraft:oak_door[open=" + open.equals("open") + "]"));
        }

        assertTrue(call(NullJampscaryKill::manualGrantAchievement).contains("[advancement Dev] miecraft:nul"));
        host.run("join Bob");
        // Once granted, a second call with Bob online grants no advancement to anyone.
        assertEquals(0, count(call(NullJampscaryKill::manualGrantAchievement), "[advancement"), "once per server");
        call(() -> NullJampscaryKill.spawnCross(host.player("Dev")));
        // The cross from spawnCross puts six netherrack blocks into this box around the origin.
        assertTrue(host.run("count minecraft:netherrack -26 40 -26 26 90 26").contains("[count] 6"));

        List<String> openGl = new ArrayList<>(call(NullJampscaryKill::triggerOpenGlErrorEvent));
        // The event's lines arrive over time: until waits for the closing line, and by then four
        // error lines with code 1282 must have come, along with the cave sound.
        openGl.addAll(until(o -> o.contains("[chat Dev] OpenGL Error: 0 (Here I am.)")));
        assertEquals(4, count(openGl, "[chat Dev] OpenGL Error: 1282 (Invalid operation)"), openGl.toString());
        assertTrue(openGl.contains("[sound Dev] minecraft:ambient.cave"));
    }

    @Test
    void aHouseLampUnderFootLeadsToSpawnPhaseOneResetsTheTimersAndTheSavedStateSurvivesARestart() throws Exception {
        // The saved ground NULL and WHY timers are due, so the silence after the phase change
        // below comes from the phase-1 reset.
        start("IDLE", "NORMAL", ",\"lastNullSpawnTime\":0,\"nextSpawnDelay\":1,\"lastWhyEventTime\":0,\"nextWhyEventDelay\":1", "");
        host.run("tp 0 200 0 miecraft:homes", "place miecraft:home 0 64 0", "tick", "tp 18 65 18");
        ServerLevel homes = level("miecraft:homes");
        // Dev stands at y 65, so a lamp at 18 66 18 is at the head and one at 18 64 18 is the
        // block under the feet.
        homes.setBlock(new BlockPos(18, 66, 18), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        host.run("tick");
        assertEquals("miecraft:homes", dimension(), "a lamp at the head does nothing");
        homes.setBlock(new BlockPos(18, 64, 18), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        host.run("tick");
        // The lamp under foot sends Dev to the overworld and is removed from the house.
        assertTrue(dimension().equals("minecraft:overworld") && homes.getBlockState(new BlockPos(18, 64, 18)).isAir());
        assertEquals(new BlockPos(0, 65, 0), host.player("Dev").blockPosition());

        // The saved NULL and WHY timers are due, but phase 1 starts them anew.
        List<String> out = host.run("/tsn phase set 1", "tick 20");
        assertTrue(out.contains("[NullJampscaryKill] Все таймеры сброшены (старт Фазы 1)"), out.toString());
        assertEquals(0, count(out, "[NullSpawn]") + count(out, "[effect Dev]"));
        NullJampscaryKill.manualSpawnSkyNull();
        // The sky NULL is the one without gravity, and its UUID is what nullJumpscareVersions must
        // keep.
        UUID sky = entities(NULL).stream().filter(Entity::isNoGravity).findAny().get().getUUID(); // a crawler may lie by
        // The glitch timers as saved now, compared with the file after the restart.
        String timers = saved().get("glitchTimer").toString();
        // A restart of the game: meanwhile another world fills the statics with due timers and no NULL versions.
        host.stop();
        Path saved = world;
        // The other world lies inside the temporary folder, so it is removed along with it.
        world = world.resolve("other");
        // start replaces host with a host on the other world, whose due timers and empty versions
        // map reach the statics.
        start("PHASE_1", "NORMAL", DUE, ",\"nullJumpscareVersions\":{}");
        host.stop();
        world = saved;
        // Reopening the first world without start keeps its file exactly as the earlier host saved
        // it.
        host = Host.start(world);
        host.run("tick 20");
        // Only the ground and sky counts are checked, since a crawler may be there.
        assertEquals(List.of(0L, 0L), nulls().subList(0, 2), "NULLs come back only when their saved timers run out");
        // The timers saved after reopening equal those from before, not the other world's due
        // ones.
        assertEquals(timers, saved().get("glitchTimer").toString());
        assertTrue(saved().getAsJsonObject("nullJumpscareVersions").has(sky.toString()));
    }
}
