/*
 * Tests the story phases of Telegramcontrolmod through a Host server: the /tsn command and who may
 * use it, keeping the phase over a restart, phase-2 block conversions around players, the stages
 * chosen by minutes since phase 2 began, and world_control payloads to players. Phase and feature
 * flags are static fields on Telegramcontrolmod that the tests read after running host commands.
 * Phase-2 stage tests write data.json by hand, with a start time in the past, before starting the
 * host.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story phases, /tsn, the phase-2 conversions and stages, and the hub's world-control calls. */
class TelegramcontrolmodTest {
    /**
     * Tail of a payload line; tests put "[payload " and a player name in front to match the
     * world-control message sent to that player.
     */
    static final String WORLD_CONTROL = "] miecraft:world_control";
    @TempDir
    Path world;
    Host host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A world saved in phase 2, which began the given minutes ago. */
    private void startInPhase2(int minutesAgo) throws IOException {
        // The saved start time is now minus the given minutes, so with delays of 10, 15 and 25
        // minutes, 12 minutes falls between black sky and red colours, 20 between red colours and
        // dialogue, and 30 past the dialogue.
        Files.createDirectories(world.resolve("data"));
        Files.writeString(world.resolve("data/data.json"), "{\"phase\":{\"phase\":\"PHASE_2\",\"phase2StartTime\":"
                + (System.currentTimeMillis() - minutesAgo * 60_000L) + "}}");
        Telegramcontrolmod.colorsOverride = false;
        SharedDataStore.phase2BlackSkyDelayMinutes = 10;
        SharedDataStore.phase2RedColorsDelayMinutes = 15;
        SharedDataStore.phase2DialogueDelayMinutes = 25;
        host = Host.start(world);
    }

    @Test
    void tsnSetsThePhaseForOperatorsAndKeepsItOverARestart() {
        host = Host.start(world);
        // Dev is the operator; /tsn with no arguments answers with a header first.
        assertTrue(host.run("/tsn").get(0).startsWith("[chat Dev] === TSN ==="));
        assertTrue(host.run("/tsn phase set 2").contains("[chat Dev] Фаза установлена: PHASE_2"));
        assertEquals(Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.getCurrentPhase());
        // Only 0, 1, 2, 3.1 and 3 are accepted, and any other value is answered with that list.
        assertEquals(List.of("[chat Dev] Неизвестная фаза '7'. Допустимо: 0, 1, 2, 3.1, 3"), host.run("/tsn phase set 7"));

        // Bob is not an operator, so the command is unavailable to him and his chat shows the
        // no-match error.
        assertEquals(List.of("[chat Bob] No command matches tsn phase set 0"),
                host.run("join Bob", "as Bob", "/tsn phase set 0").stream().filter(l -> l.startsWith("[chat")).toList());
        host.run("restart");
        assertEquals(Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.getCurrentPhase());
        // After the restart phase 2 is restored, and the accelerated phase 3 is not active.
        assertTrue(Telegramcontrolmod.isPhase2OrHigher() && !Telegramcontrolmod.isPhase3AcceleratedActive());
        host.run("/tsn phase set 3.1");
        assertEquals(Telegramcontrolmod.Phase.PHASE_3_1, Telegramcontrolmod.getCurrentPhase());
    }

    /**
     * Counts matches in a 7 by 7 area over layers y 66 and 67; each layer is filled with one block
     * type, so a full layer gives 49.
     */
    private int count(Block block) {
        ServerLevel level = host.server().overworld();
        int n = 0;
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                n += level.getBlockState(new BlockPos(x, 66, z)).is(block) ? 1 : 0;
                n += level.getBlockState(new BlockPos(x, 67, z)).is(block) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void phaseTwoConvertsBlocksAroundPlayersAndPhaseOneDoesNot() {
        host = Host.start(world);
        ServerLevel level = host.server().overworld();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                level.setBlock(new BlockPos(x, 66, z), Blocks.OAK_LEAVES.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 67, z), Blocks.COBBLESTONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 68, z), Blocks.OAK_HANGING_SIGN.defaultBlockState().setValue(BlockStateProperties.ROTATION_16, 5), 3);
            }
        }
        // 400 ticks of phase 1 leave every leaf and cobblestone in place.
        host.run("/tsn phase set 1", "tick 400");
        assertEquals(49, count(Blocks.OAK_LEAVES));
        assertEquals(49, count(Blocks.COBBLESTONE));

        // In phase 2 some leaves go, some cobblestone becomes blackstone with the total staying
        // 49, and some oak hanging signs become crimson ones.
        host.run("/tsn phase set 2", "tick 400");
        assertTrue(count(Blocks.OAK_LEAVES) < 49);
        assertTrue(count(Blocks.BLACKSTONE) > 0);
        assertEquals(49, count(Blocks.COBBLESTONE) + count(Blocks.BLACKSTONE));
        List<BlockState> signs = new java.util.ArrayList<>();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                signs.add(level.getBlockState(new BlockPos(x, 68, z)));
            }
        }
        // A ceiling hanging sign turns in 16 steps and keeps its rotation.
        assertTrue(signs.stream().anyMatch(s -> s.is(Blocks.CRIMSON_HANGING_SIGN)) && signs.stream()
                .allMatch(s -> s.getValue(BlockStateProperties.ROTATION_16) == 5), signs.toString());
    }

    @Test
    void phaseTwoStagesFollowTheMinutesSincePhaseTwoBegan() throws IOException {
        startInPhase2(12);
        List<String> out = host.run("tick");
        // 12 minutes in: black sky on, the world-control payload sent, no colour override yet.
        assertTrue(Telegramcontrolmod.skyBlackenedActive);
        // A crawling NULL that spawns in Dev's view may add a glitch window to the phase update.
        assertTrue(out.contains("[payload Dev" + WORLD_CONTROL), out.toString());
        assertFalse(Telegramcontrolmod.colorsOverride);
        host.stop();

        Path old = world;
        // A new subfolder gives the next start its own data.json.
        world = old.resolve("red");
        startInPhase2(20);
        host.run("tick");
        // 20 minutes in the red colours are on, grass 0x8B0000, and the phase is still 2.
        assertTrue(Telegramcontrolmod.colorsOverride);
        assertEquals(0x8B0000, Telegramcontrolmod.grassColor);
        assertEquals(Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.getCurrentPhase());
        host.stop();

        world = old.resolve("dialogue");
        startInPhase2(30);
        host.run("tick");
        // 30 minutes in, past the dialogue delay, the phase has moved to 3.1.
        assertEquals(Telegramcontrolmod.Phase.PHASE_3_1, Telegramcontrolmod.getCurrentPhase());
    }

    @Test
    void everyPhaseChangeReachesEveryPlayerAndLateJoinersGetTheFlags() {
        host = Host.start(world);
        host.run("join Bob");
        List<String> out = host.run("/tsn phase set 2");
        // Every online player gets the payload, and phase 2 turns on leaf removal and crops to
        // nether wart, but not noon.
        assertTrue(out.containsAll(List.of("[payload Dev" + WORLD_CONTROL, "[payload Bob" + WORLD_CONTROL)), out.toString());
        assertTrue(Telegramcontrolmod.leafRemovalActive && Telegramcontrolmod.cropsToNetherWartActive);
        assertFalse(Telegramcontrolmod.isNoonActive());

        // A player who joins later receives only the current flags as one payload.
        assertEquals(List.of("[payload Carl" + WORLD_CONTROL), host.run("join Carl"));
        host.run("/tsn phase set 1");
        // Setting phase 1 turns the phase-2 conversions off again.
        assertFalse(Telegramcontrolmod.leafRemovalActive || Telegramcontrolmod.cobblestoneToBlackstoneActive);
    }

    @Test
    void worldControlCallsNeedAPlayerOnline() {
        host = Host.start(world);
        host.run("leave Dev");
        // With no player online both calls return false.
        assertFalse(Telegramcontrolmod.triggerJFrameGlitch(host.server()));
        assertFalse(Telegramcontrolmod.spawnNothingNearRandomPlayer(host.server()));
    }
}
