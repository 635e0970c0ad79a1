package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import net.mcreator.miecraft.client.gui.TsnMenuScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operators' TSN menu: its screen, settings, flags, event overrides and special actions. */
class TsnMenuTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        SharedDataStore.autoOpNewPlayers = false;
        SharedDataStore.groundNullMinMinutes = 20;
        SharedDataStore.groundNullMaxMinutes = 40;
        host = Host.start(world);
    }

    @AfterEach
    void stop() {
        Telegramcontrolmod.setNoonActiveClient(false);
        host.stop();
    }

    private JsonObject saved(String section) throws IOException {
        return JsonParser.parseString(Files.readString(world.resolve("data/data.json"))).getAsJsonObject().getAsJsonObject(section);
    }

    /** Presses the button, turning pages until it is shown. */
    private List<String> click(String label) {
        for (int page = 0; page < 10; page++) {
            List<String> out = host.run("click " + label);
            if (!out.contains("[host] no button: " + label)) {
                return out;
            }
            host.run("click >");
        }
        throw new AssertionError("no button " + label);
    }

    private String screen() {
        return String.join("\n", host.run("screen"));
    }

    @Test
    void tsnMenuOpensTheScreenForOperatorsOnly() {
        host.run("/tsn menu");
        assertInstanceOf(TsnMenuScreen.class, Minecraft.getInstance().screen);
        String first = screen();
        assertTrue(first.contains("[screen] groundNullMinMinutes = 20") && first.contains("[screen] +groundNullMinMinutes"), first);
    }

    @Test
    void minuteSettingsAreClampedSavedKeptAndUsed() throws IOException {
        host.run("/tsn menu", "click -groundNullMinMinutes");
        assertTrue(screen().contains("[screen] groundNullMinMinutes = 19"));
        Telegramcontrolmod.ClientTsnMenuEvents.sendSetting("groundNullMaxMinutes", 1);
        Telegramcontrolmod.ClientTsnMenuEvents.sendSetting("groundNullMinMinutes", -5);
        assertEquals(1, saved("tsnConfig").get("groundNullMinMinutes").getAsInt());
        assertEquals(1, saved("tsnConfig").get("groundNullMaxMinutes").getAsInt());

        SharedDataStore.groundNullMinMinutes = 20;
        host.run("restart", "/tsn menu");
        assertTrue(screen().contains("[screen] groundNullMinMinutes = 1"));
        host.run("/tsn phase set 1");
        assertTrue(NullJampscaryKill.getRandomEventSecondsUntilNext("groundnull") <= 60);
    }

    @Test
    void flagsReachEveryPlayerAndNoonHoldsTheDay() {
        host.run("join Bob", "as Dev", "/tsn menu");
        List<String> out = click("noonActive");
        assertTrue(out.containsAll(List.of("[payload Dev] miecraft:world_control", "[payload Bob] miecraft:world_control")), out.toString());
        assertTrue(Telegramcontrolmod.isNoonActive());
        host.run("tick 3");
        assertEquals(6000, host.server().overworld().getDayTime());
        assertTrue(String.join("\n", host.run("say что делать")).contains("Вечный полдень активен"));
        click("noonActive");
        assertFalse(Telegramcontrolmod.isNoonActive());
    }

    @Test
    void eventOverridesChangeIntervalAndChanceAndAreKept() throws IOException {
        host.run("/tsn phase set 1", "/tsn menu");
        click("-experience_chance");
        Telegramcontrolmod.ClientTsnMenuEvents.sendSetting("experience_chance", 250);
        Telegramcontrolmod.ClientTsnMenuEvents.sendSetting("experience_max", 2);
        click("+experience_min");
        JsonObject overrides = saved("randomEventOverrides");
        assertEquals(100, overrides.get("experience_chance").getAsInt());
        assertEquals(11, overrides.get("experience_min").getAsInt());
        assertEquals(2, overrides.get("experience_max").getAsInt());

        host.run("restart", "/tsn menu");
        String shown = screen();
        for (int page = 0; page < 8 && !shown.contains("experience_chance"); page++) {
            host.run("click >");
            shown = screen();
        }
        assertTrue(shown.contains("[screen] experience_chance = 100") && shown.contains("[screen] experience_min = 11"), shown);
        host.run("/tsn event experience");
        assertTrue(NullJampscaryKill.getRandomEventSecondsUntilNext("experience") <= 11 * 60);
    }

    @Test
    void specialActionsRunAndAnswer() {
        host.run("/tsn phase set 1", "/tsn menu");
        assertTrue(click("trigger damage").contains("[payload Dev] miecraft:tsn_special_data"));
        assertTrue(click("spawn main").stream().anyMatch(l -> l.startsWith("[Structure]")));
        assertTrue(click("spawn side").stream().anyMatch(l -> l.startsWith("[Structure]")));
        click("auto_op");
        assertTrue(SharedDataStore.autoOpNewPlayers);
        host.run("restart", "join Bob");
        assertTrue(host.player("Bob").hasPermissions(2));
    }

    @Test
    void worldControlActionsSendTheTypedTextToEveryClient() {
        host.run("/tsn menu", "type Dev,false");
        assertTrue(click("fog_update").contains("[Fog] Туман ВЫКЛЮЧЕН для Dev"));
        assertTrue(Telegramcontrolmod.fogDisabledPlayers.remove("Dev"));
        host.run("type minecraft:block.beacon.activate");
        assertTrue(click("play_sound").contains("[sound Dev] minecraft:block.beacon.activate"));
        host.run("type miecraft:why", "click effect_update");
        assertEquals("miecraft:why", Telegramcontrolmod.clientEffectId);
        host.run("type", "click effect_update");
        assertEquals(null, Telegramcontrolmod.clientEffectId);
    }

    @Test
    void packetsFromANonOperatorChangeNothing() {
        host.run("join Bob");
        ServerPlayer bob = host.player("Bob");
        IPayloadContext fromBob = new IPayloadContext() {
            @Override
            public Player player() {
                return bob;
            }

            @Override
            public void enqueueWork(Runnable task) {
                task.run();
            }

            @Override
            public PacketFlow flow() {
                return PacketFlow.SERVERBOUND;
            }
        };
        TsnMenuSetPacket.handle(new TsnMenuSetPacket("groundNullMinMinutes", 3), fromBob);
        TsnSpecialActionPacket.handle(new TsnSpecialActionPacket("auto_op", ""), fromBob);
        assertEquals(20, SharedDataStore.groundNullMinMinutes);
        assertFalse(SharedDataStore.autoOpNewPlayers);
    }
}
