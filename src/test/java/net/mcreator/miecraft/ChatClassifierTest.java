/*
 * Checks, on a Host started over a temporary world, the mod's chat keywords, the help answer, /tsn
 * event, the random-event scheduler with its chance overrides and saved timers, each event's
 * effect and the reputation gates. Host.run takes script lines and returns output lines, which the
 * tests match by prefix or substring. Each test starts its own Host and stop() ends it, while the
 * chat silencer is registered once for the whole class on the shared static bus.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.mcreator.miecraft.init.MiecraftModEntities;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat keywords, the chat help, /tsn event and the random events with their reputation gates. */
class ChatClassifierTest {
    /**
     * JUnit makes a fresh empty directory for each test, so no saved world data carries from one
     * test to the next.
     */
    @TempDir
    Path world;
    Host host;
    /**
     * Cancels any chat whose text contains "silenced"; the end of chatKeywordsRunTheirActions
     * depends on it.
     */
    static final Consumer<ServerChatEvent> SILENCER = e -> {
        if (e.getMessage().getString().contains("silenced")) {
            e.setCanceled(true);
        }
    };

    @BeforeAll
    static void anotherHandlerSilencesSomeMessages() {
        // HIGHEST priority runs it ahead of lower-priority listeners, so a cancelled message
        // should trigger no keyword.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ServerChatEvent.class, SILENCER);
    }

    @AfterAll
    static void dropTheSilencer() {
        // Removed so the listener does not stay on the shared bus for other test classes.
        NeoForge.EVENT_BUS.unregister(SILENCER);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A saved world in phase 1 with these extra sections (JSON members, comma-led). */
    private void startInPhase1(String sections) throws IOException {
        Files.createDirectories(world.resolve("data"));
        // With sections ,"x":1 the file gains a member x after phase; non-empty sections need the
        // leading comma or the JSON is malformed.
        Files.writeString(world.resolve("data/data.json"), "{\"phase\":{\"phase\":\"PHASE_1\",\"phase2StartTime\":0}" + sections + "}");
        host = Host.start(world);
    }

    private static long count(List<String> out, String text) {
        // Matches text anywhere in a line, so "<Dev>" counts every chat line Dev sent.
        return out.stream().filter(l -> l.contains(text)).count();
    }

    private long nulls() {
        return host.server().overworld().getAllEntities().stream()
                .filter(e -> e.getType() == MiecraftModEntities.NULL_JAMPSCARY.get()).count();
    }

    @Test
    void chatKeywordsRunTheirActions() throws IOException {
        startInPhase1("");
        ServerPlayer dev = host.player("Dev");
        assertEquals(List.of("[chat Dev] <Dev> hello there"), host.run("say hello there"));
        // The null keyword swallows the message (no <Dev> line) and spawns exactly one
        // NULL_JAMPSCARY.
        List<String> out = host.run("say null");
        assertEquals(0, count(out, "<Dev>"));
        assertEquals(1, nulls());
        assertTrue(host.run("say help").containsAll(List.of("[effect Dev] +miecraft:why 1200 0", "[sound Dev] minecraft:ambient.cave")));
        assertTrue(host.run("say why").contains("[sound Dev] minecraft:ambient.cave"));
        assertEquals(List.of("[effect Dev] +minecraft:speed 600 1"), host.run("say run"));
        assertEquals(List.of("[menu Dev] miecraft:goodluck Goodluck"), host.run("say open"));
        // close ends the goodluck menu and returns Dev to the inventory menu; a second close finds
        // nothing to close and prints nothing.
        assertEquals(List.of("[menu Dev] closed"), host.run("say close"));
        assertEquals(dev.inventoryMenu, dev.containerMenu);
        assertEquals(List.of(), host.run("say close"));
        assertEquals(0, count(host.run("say jumpscare", "say skynull", "say crawlnull"), "<Dev>"));
        // The fake error line is looked for after wait 2, which gives it time to arrive.
        assertTrue(host.run("say opengl", "wait 2").stream().anyMatch(l -> l.startsWith("[chat Dev] OpenGL Error: ")));
        out = host.run("say glitch");
        assertTrue(out.contains("[chat Dev] <Dev> glitch") && count(out, "[GlitchMessages]") == 1, out.toString());
        long before = nulls();
        // Clears every NULL_JAMPSCARY so the count below shows whether the silenced message
        // spawned one.
        host.player("Dev").serverLevel().getAllEntities().forEach(e -> {
            if (e.getType() == MiecraftModEntities.NULL_JAMPSCARY.get()) {
                e.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            }
        });
        // SILENCER cancels this before the keyword runs, so there is no output and no new NULL.
        assertEquals(List.of(), host.run("say silenced null"));
        assertEquals(0, nulls());
        assertTrue(before > 0);
    }

    @Test
    void chatHelpGivesThePhaseAdviceAndTheTimers() throws IOException {
        // Starts without saved data, so the answer must hold the idle advice and no NULL line.
        host = Host.start(world);
        String idle = String.join("\n", host.run("say what should i do?"));
        assertTrue(idle.contains("Исследуй мир") && !idle.contains("NULL появится"), idle);
        host.run("/tsn phase set 2", "tick");
        // Both world states are set directly, so the help must report them without their events
        // running; noon is switched off again after the question.
        Telegramcontrolmod.setNoonActiveClient(true);
        Telegramcontrolmod.skyBlackenedActive = true;
        String help = String.join("\n", host.run("say что делать"));
        Telegramcontrolmod.setNoonActiveClient(false);
        for (String part : List.of("Фаза 2 активна", "Наземный NULL появится через ~", "Небесный NULL появится через ~",
                "Основная структура появится через ~", "Побочная структура появится через ~", "Вечный полдень", "Небо чёрное")) {
            assertTrue(help.contains(part), part + " in " + help);
        }
    }

    @Test
    void tsnEventRunsAKeyAndAnswers() throws IOException {
        startInPhase1("");
        // damage hurts Dev by 1.0 magic damage and confirms the event in chat.
        List<String> out = host.run("/tsn event damage");
        assertTrue(out.containsAll(List.of("[hurt Dev] 1.0 magic", "[chat Dev] Событие 'Damage' запущено")), out.toString());
        // An unknown key is refused with the list of available keys, which starts with closemenu
        // and damage.
        String refused = host.run("/tsn event nope").get(0);
        assertTrue(refused.startsWith("[chat Dev] Неизвестное событие: nope. Доступные: closemenu, damage,"), refused);
        assertTrue(host.run("/tsn event closemenu").contains("[chat Dev] Событие 'Close Menu' не выполнено: нет подходящих игроков/условий"));
    }

    @Test
    void dueRandomEventsAreGatedByChanceRescheduledAndKept() throws IOException {
        // One second in the past, so both events are already due on the first tick.
        long past = System.currentTimeMillis() - 1000;
        // experience always passes (chance 100) with min and max 2, and damage never passes
        // (chance 0).
        startInPhase1(",\"randomEvents\":{\"experience\":" + past + ",\"damage\":" + past + "},"
                + "\"randomEventOverrides\":{\"experience_chance\":100,\"experience_min\":2,\"experience_max\":2,\"damage_chance\":0}");
        host.player("Dev").totalExperience = 100;
        List<String> out = host.run("tick");
        // One xp line and no hurt line: the chances decide, not only the due time.
        assertEquals(1, count(out, "[xp Dev]"));
        assertEquals(0, count(out, "[hurt Dev]"));
        assertTrue(out.contains("[RandomEvents] 'damage' пропущено: не выпал шанс"), out.toString());
        long next = NullJampscaryKill.getRandomEventSecondsUntilNext("experience");
        // min and max of 2 put the next run 120 seconds out; the lower bound 110 leaves slack for
        // time spent during the tick.
        assertTrue(next > 110 && next <= 120, "experience in " + next);
        // A skipped event is still rescheduled, here at least 599 seconds out, so it does not
        // retry on every tick.
        assertTrue(NullJampscaryKill.getRandomEventSecondsUntilNext("damage") >= 10 * 60 - 1);

        host.run("restart", "tick");
        // After restart the saved due time comes back within one second of the old countdown.
        assertTrue(Math.abs(NullJampscaryKill.getRandomEventSecondsUntilNext("experience") - next) <= 1);
        host.run("/tsn phase set 0", "restart", "tick 5");
        // In phase 0 after restart the countdown reads -1, with no event scheduled.
        assertEquals(-1, NullJampscaryKill.getRandomEventSecondsUntilNext("experience"));
    }

    @Test
    void eachRandomEventDoesItsWork() throws IOException {
        startInPhase1("");
        ServerPlayer dev = host.player("Dev");
        // A miner with a target goal lets the end of the test check that target goals are stripped
        // and a look goal added.
        Mob miner = MiecraftModEntities.SERGEY_MINER.get().create(dev.serverLevel());
        miner.moveTo(3, 64, 3, 0, 0);
        Goal attack = new Goal() {
        };
        miner.targetSelector.addGoal(1, attack);
        dev.serverLevel().addFreshEntity(miner);
        host.run("tp 0.5 64 0.5", "look 0 0");
        dev.totalExperience = 100;
        host.run("/tsn event reputationchest");
        BlockPos chest = null;
        // Scans the 17 by 17 square at y 64 around the origin and keeps the last chest found; with
        // none, chest stays null and the next line throws.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                BlockPos p = new BlockPos(x, 64, z);
                chest = dev.serverLevel().getBlockState(p).is(Blocks.CHEST) ? p : chest;
            }
        }
        assertEquals(10, ((ChestBlockEntity) dev.serverLevel().getBlockEntity(chest)).getItem(0).getCount());
        String[][] expected = {
                {"experience", "[xp Dev] "}, {"setonfire", "[fire Dev] 60"},
                {"settime", "сдвиг времени"}, {"explode", "[explosion] 0, 64, 0"}, {"nothing", "NOTHING появился возле Dev"},
                {"jframe", "[payload Dev] miecraft:world_control"}, {"chunkscare", "[effect Dev] +minecraft:blindness 600 0"},
                {"mobswatching", "[chat Dev] Событие 'Mobs Are Watching' запущено"}, {"push", "Push: отброшен Dev"},
                {"lookdamage", "Look and Damage: запущено для Dev"}};
        // Each event must produce its fragment exactly once, e.g. explode at Dev's spot 0, 64, 0.
        for (String[] e : expected) {
            List<String> out = host.run("/tsn event " + e[0]);
            assertEquals(1, count(out, e[1]), e[0] + ": " + out);
        }
        // push leaves Dev moving faster than 1.9 with hurtMarked set, so the new velocity is sent
        // to his client.
        assertTrue(dev.getDeltaMovement().length() > 1.9 && dev.hurtMarked);
        assertTrue(miner.targetSelector.getAvailableGoals().isEmpty());
        assertTrue(miner.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof LookAtPlayerGoal));
    }

    @Test
    void explodeGoesOffAtTheBedThePlayerSleptIn() throws IOException {
        startInPhase1("");
        // Dev uses the bed at 10, 64, 10 and moves 50 blocks away in x and z, yet the explosion
        // must go off at the bed.
        List<String> out = host.run("place minecraft:red_bed 10 64 10", "use 10 64 10", "tp 60 64 60", "/tsn event explode");
        // The trailing space keeps a position like 10, 64, 100 from matching.
        assertEquals(1, count(out, "[explosion] 10, 64, 10 "), out.toString());
    }

    @Test
    void reputationFallsSilentlyAndGatesTheEvents() throws IOException {
        // setonfire is due now and always passes its chance, so the first tick runs it.
        long past = System.currentTimeMillis() - 1000;
        startInPhase1(",\"randomEvents\":{\"setonfire\":" + past + "},\"randomEventOverrides\":{\"setonfire_chance\":100}");
        ServerPlayer dev = host.player("Dev");
        host.run("join Bob");
        ServerPlayer bob = host.player("Bob");
        NullJampscaryKill.setPlayerReputationManual(bob.getUUID(), NullJampscaryKill.ReputationLevel.BAD);
        assertEquals(NullJampscaryKill.ReputationLevel.NORMAL, NullJampscaryKill.getPlayerReputation(dev.getUUID()));

        List<String> out = host.run("tick");
        // Only Bob burns: the event reaches the BAD player and passes over Dev at NORMAL.
        assertEquals(List.of("[fire Bob] 60"), out.stream().filter(l -> l.startsWith("[fire")).toList());

        host.run("place minecraft:netherrack 5 64 5", "place minecraft:netherrack 5 65 5", "place minecraft:netherrack 4 64 5");
        // Breaking one netherrack block drops Dev to BAD without any chat line telling him.
        List<String> broken = host.run("break 5 64 5");
        assertEquals(0, count(broken, "[chat"));
        assertEquals(NullJampscaryKill.ReputationLevel.BAD, NullJampscaryKill.getPlayerReputation(dev.getUUID()));
        assertTrue(host.run("/tsn event reputationchest").contains("[chat Dev] Событие 'Reputation Chest' запущено"));
    }
}
