/*
 * Tests TotemSystem through a Host server: the totem and return column built in the error
 * dimension, on a laid pad or on ground already there; the overworld teleporter column that
 * appears on a timer; moving between dimensions with phase 1 issued once; slow falling; shards
 * that activate the totem and start phase 2; the progress display; keeping state over a restart;
 * and isPartOfAnyTotem. Results come back as prefixed output lines, such as [count], [block],
 * [chat], [actionbar] and [console], which the helpers filter. A test can first save an overworld
 * timer that is already due, so the first check spawns a column.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The error dimension, its totem and shards, and the teleporter columns, as the host runs them. */
class TotemSystemTest {
    static final ResourceKey<Level> ERROR = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("miecraft:error"));
    /**
     * Console line written when phase 1 is set; counted to show it is issued once.
     */
    static final String PHASE_1 = "[console] Фаза установлена: PHASE_1";
    @TempDir
    Path world;
    Host host;

    /** With columnDue, the world's saved overworld timer has already reached its spawn time. */
    private void start(boolean columnDue) throws IOException {
        // Timer start and spawn time 0 with no auto-spawn yet make the overworld column due on the
        // first timer check.
        if (columnDue) {
            Files.createDirectories(world.resolve("data"));
            Files.writeString(world.resolve("data/data.json"), "{\"totemTimerData\":[{\"worldKey\":\"minecraft:overworld\","
                    + "\"worldStartTime\":0,\"teleporterSpawnTime\":0,\"teleporterAutoSpawned\":false}]}");
        }
        host = Host.start(world);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static long count(List<String> out, String text) {
        // Counts lines containing the text anywhere, not only as a prefix.
        return out.stream().filter(l -> l.contains(text)).count();
    }

    private static List<String> results(List<String> out) {
        // Keeps count and block results in output order, dropping chat and other lines.
        return out.stream().filter(l -> l.startsWith("[count]") || l.startsWith("[block]")).toList();
    }

    /** X and Z of the column announced to the player as "X 300 Z". */
    private static int[] column(List<String> out, String name) {
        // The pattern must match the whole line; the optional minus sign allows negative
        // coordinates, and the error is thrown if no such line exists.
        Pattern p = Pattern.compile("\\[chat " + name + "\\] (-?\\d+) 300 (-?\\d+)");
        for (String line : out) {
            Matcher m = p.matcher(line);
            if (m.matches()) {
                return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        throw new AssertionError("no column announced to " + name + ": " + out);
    }

    private void assertAt(ResourceKey<Level> dimension, double x, double z) {
        ServerPlayer dev = host.player("Dev");
        assertEquals(dimension, dev.level().dimension());
        // Exact equality on doubles; 0.5 is the centre of block 0.
        assertEquals(x, dev.getX());
        assertEquals(z, dev.getZ());
    }

    @Test
    void errorDimensionGetsTotemOnALaidPadAndReturnColumnOnce() throws IOException {
        start(false);
        // The first tick builds a 5 by 5 end stone pad at y 63 (25), the totem block at 50, 67, 0,
        // 37 blackstone bricks, a hanging lantern, and the return column at 10, 10 from y -63 to
        // 300, 364 blocks; the second tick announces nothing again.
        List<String> out = host.run("tp 0 70 0 miecraft:error", "tick", "count minecraft:end_stone 48 63 -2 52 63 2", "block 50 67 0",
                "count minecraft:polished_blackstone_bricks 46 64 -4 54 72 4", "block 50 70 0", "count miecraft:teleporterr 10 -63 10 10 300 10", "tick");
        assertEquals(List.of("[count] 25", "[block] 50 67 0 miecraft:phaza_1", "[count] 37", "[block] 50 70 0 minecraft:soul_lantern[hanging=true]",
                "[count] 364"), results(out));
        assertEquals(1, count(out, "Тотем построен"));
        assertEquals(1, count(out, "Столб возврата создан"));
    }

    @Test
    void totemStandsOnGroundFoundInTheErrorDimension() throws IOException {
        start(false);
        ServerLevel error = host.server().getLevel(ERROR);
        // A stone floor at y 40 over 121 by 121 blocks gives the totem ground to stand on: its
        // block sits at y 44, four above, and no end stone pad is laid at y 63.
        for (int x = -60; x <= 60; x++) {
            for (int z = -60; z <= 60; z++) {
                error.setBlock(new BlockPos(x, 40, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        List<String> out = host.run("tick", "tp 0 41 0 miecraft:error", "count miecraft:phaza_1 -60 44 -60 60 44 60", "count minecraft:end_stone -60 63 -60 60 63 60");
        assertEquals(List.of("[count] 1", "[count] 0"), results(out));
    }

    @Test
    void columnAppearsFifteenMinutesAfterTheTimerStartsAndIsAnnouncedInItsLevel() throws IOException {
        start(false);
        // Eve waits in the error dimension; 18000 ticks are 15 minutes at 20 ticks per second,
        // with no chat yet.
        List<String> before = host.run("join Bob", "join Eve", "as Eve", "tp 0 70 0 miecraft:error", "as Dev", "tick 18000");
        assertEquals(0, before.stream().filter(l -> l.startsWith("[chat")).count());
        // Within the next 20 ticks the column appears and its place is told to Dev and Bob in the
        // overworld but not to Eve.
        List<String> out = host.run("tick 20");
        int[] c = column(out, "Dev");
        assertTrue(out.contains("[chat Bob] " + c[0] + " 300 " + c[1]), out.toString());
        assertEquals(0, count(out, "[chat Eve]"));
        double d = Math.hypot(c[0], c[1]);
        // The column stands more than 48 and at most 150 blocks from the origin, and spans y -63
        // to 300, 364 blocks.
        assertTrue(d > 48 && d <= 150, "distance " + d);
        assertEquals(List.of("[count] 364"), results(host.run("count miecraft:teleporterr " + c[0] + " -63 " + c[1] + " " + c[0] + " 300 " + c[1])));
    }

    @Test
    void columnsSendToTheErrorDimensionAndBackIssuingPhaseOneOnce() throws IOException {
        start(true);
        int[] c = column(host.run("tick 20"), "Dev");
        String enter = "tp " + c[0] + " 64 " + c[1];
        // Entering the column moves Dev to 0.5, 70, 0.5 in the error dimension with slow falling,
        // the teleport sound and phase 1, each once.
        List<String> in = host.run(enter, "tick");
        assertAt(ERROR, 0.5, 0.5);
        assertEquals(70.0, host.player("Dev").getY());
        assertTrue(in.contains("[effect Dev] +minecraft:slow_falling 60 0"), in.toString());
        assertEquals(1, count(in, PHASE_1));
        assertEquals(1, count(in, "[sound Dev] minecraft:entity.enderman.teleport"));

        // The return column at 10, 10 leads back to the overworld at 0.5, 0.5, and a second entry
        // issues no phase 1.
        host.run("tp 10 64 10", "tick");
        assertAt(Level.OVERWORLD, 0.5, 0.5);
        List<String> again = host.run(enter, "tick");
        assertAt(ERROR, 0.5, 0.5);
        assertEquals(0, count(again, PHASE_1));
    }

    @Test
    void slowFallingIsKeptInTheErrorDimensionOnly() throws IOException {
        start(false);
        host.run("tp 0 70 0 miecraft:error");
        ServerPlayer dev = host.player("Dev");
        long renewals = 0;
        for (int i = 0; i < 100; i++) {
            renewals += count(host.run("tick"), "[effect Dev] +minecraft:slow_falling 30 0");
            assertNotNull(dev.getEffect(MobEffects.SLOW_FALLING), "tick " + i);
        }
        // Over 100 ticks the effect never lapses and is renewed five times, about once per 20
        // ticks; 40 ticks in the overworld clear it.
        assertEquals(5, renewals);
        host.run("tp 0 64 0 minecraft:overworld", "tick 40");
        assertNull(dev.getEffect(MobEffects.SLOW_FALLING));
    }

    @Test
    void fourDifferentShardsActivateTheTotemAndStartPhaseTwo() throws IOException {
        start(false);
        // Using the watcher shard on the totem block counts 1 of 4, cancels the normal right-click
        // and uses up the held item.
        List<String> first = host.run("join Bob", "tick", "tp 50 64 -12 miecraft:error", "hold miecraft:watchershard", "use 50 67 0");
        assertTrue(first.containsAll(List.of("[actionbar Dev] 1/4", "[host] right-click cancelled")), first.toString());
        ServerPlayer dev = host.player("Dev");
        assertTrue(dev.getMainHandItem().isEmpty());

        // The same shard again is cancelled but not counted and the item is kept; statuu is not a
        // shard, gets no host reaction and is also kept.
        assertEquals(List.of("[host] right-click cancelled"), host.run("hold miecraft:watchershard", "use 50 67 0"));
        assertEquals(1, dev.getMainHandItem().getCount());
        assertEquals(0, count(host.run("hold miecraft:statuu", "use 50 67 0"), "[host]"));
        assertEquals(1, dev.getMainHandItem().getCount());

        List<String> rest = host.run("hold miecraft:voidfragment", "use 50 67 0", "hold miecraft:silentscreamshard", "use 50 67 0",
                "hold miecraft:brokenclockworkshard", "use 50 67 0");
        // The other three shards bring 2/4, 3/4 and 4/4 and the beacon sound, and the Spanish
        // message is shown twice in the action bar.
        assertTrue(rest.containsAll(List.of("[actionbar Dev] 2/4", "[actionbar Dev] 3/4", "[actionbar Dev] 4/4",
                "[sound Dev] minecraft:block.beacon.power_select")), rest.toString());
        assertEquals(2, rest.stream().filter(l -> l.startsWith("[actionbar ") && l.contains("Algo se ha despertado")).count());

        // For 279 ticks the activation plays cave sounds nine times and portal particles without
        // changing the phase; the next tick sets phase 1 then phase 2 on the console.
        List<String> effect = host.run("tick 279");
        assertEquals(9, count(effect, "[sound Dev] minecraft:ambient.cave"));
        assertTrue(count(effect, "[particles Dev] minecraft:portal ") > 0);
        assertEquals(0, count(effect, "tsn phase set"));
        List<String> done = host.run("tick");
        assertEquals(List.of(PHASE_1, "[console] Фаза установлена: PHASE_2"),
                done.stream().filter(l -> l.startsWith("[console]")).toList());
        assertEquals(Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.getCurrentPhase());
    }

    @Test
    void progressShowsNearAWaitingTotemOnly() throws IOException {
        start(false);
        host.run("tick");
        // Standing at 50, 64, 5 shows the waiting totem's progress, 0/4; at 50, 64, -12 no
        // progress is shown.
        assertTrue(host.run("tp 50 64 5 miecraft:error", "tick 20").contains("[actionbar Dev] 0/4"));
        assertEquals(0, count(host.run("tp 50 64 -12", "tick 20"), "[actionbar"));
    }

    @Test
    void totemProgressTimersAndColumnsSurviveARestart() throws IOException {
        start(true);
        int[] c = column(host.run("tick 20"), "Dev");
        // Two shards are given before the restart, and Dev is left in the error dimension.
        host.run("tp 50 64 -12 miecraft:error", "hold miecraft:watchershard", "use 50 67 0", "hold miecraft:voidfragment", "use 50 67 0");

        List<String> out = host.run("restart", "tick", "tp " + c[0] + " 64 " + c[1], "tick");
        // How many world timers were saved depends on when the 20-tick check last ran; totems and columns do not.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[TotemSystem] Система тотемов запущена! Тотемы: 1,")
                && l.endsWith("Столбы телепортера: 2")), out.toString());
        assertAt(ERROR, 0.5, 0.5);
        assertEquals(1, count(out, PHASE_1));

        // Progress shown near the totem is still 2/4; the watcher shard counts no second time, the
        // silent scream shard gives 3/4, and no totem build message appears.
        List<String> back = host.run("tp 50 64 5", "tick 20", "hold miecraft:watchershard", "use 50 67 0", "hold miecraft:silentscreamshard", "use 50 67 0");
        assertTrue(back.containsAll(List.of("[actionbar Dev] 2/4", "[actionbar Dev] 3/4")), back.toString());
        assertEquals(0, count(back, "[actionbar Dev] 4/4"));
        assertEquals(0, count(out, "построен") + count(back, "построен"));
    }

    @Test
    void isPartOfAnyTotemAnswersForTheTotemsBlocksOnly() throws IOException {
        start(false);
        host.run("tick");
        // Without a level only the position is checked; with one, the same position in the
        // overworld is not part of the error dimension's totem.
        assertTrue(TotemSystem.isPartOfAnyTotem(new BlockPos(50, 67, 0)));
        assertFalse(TotemSystem.isPartOfAnyTotem(new BlockPos(54, 64, 3)));
        assertTrue(TotemSystem.isPartOfAnyTotem(host.server().getLevel(ERROR), new BlockPos(54, 64, 2)));
        assertFalse(TotemSystem.isPartOfAnyTotem(host.server().getLevel(ERROR), new BlockPos(47, 73, -3)));
        assertFalse(TotemSystem.isPartOfAnyTotem(host.server().overworld(), new BlockPos(50, 67, 0)));
    }
}
