/*
 * Tests the static SharedDataStore against a real server that Host starts in a fresh JUnit
 * temporary world folder for each test. A test writes sections, config values, random-event
 * overrides or special features, restarts the host and reads them back from data/data.json. The
 * last test breaks that file while the host is stopped and checks what the next start makes of it.
 * Because the store's fields are static and outlive a host, each test sets a value before saving
 * and then changes it in memory, so only a reload can bring the saved value back.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The store behind every saved section, in the world folder of the running server. */
class SharedDataStoreTest {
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


    @Test
    void sectionsLandInTheWorldAndReadBackAfterRestart() throws Exception {
        JsonObject section = new JsonObject();
        section.addProperty("answer", 42);
        SharedDataStore.setSection("mine", section);
        // The section reaches the file at once, before any restart, and the check relies on the
        // exact spacing of the written JSON.
        assertTrue(Files.readString(world.resolve("data/data.json")).contains("\"answer\": 42"));
        host.run("restart");
        assertEquals(42, SharedDataStore.getObject("mine").get("answer").getAsInt());
        assertFalse(SharedDataStore.hasSection("other"));
    }

    @Test
    void configKeepsItsValuesAndClampBoundsThem() {
        SharedDataStore.groundNullMinMinutes = 33;
        SharedDataStore.saveConfig();
        // Overwriting the field after the save means loadConfig must restore 33 from the file, not
        // from memory.
        SharedDataStore.groundNullMinMinutes = 20;
        host.run("restart");
        SharedDataStore.loadConfig();
        assertEquals(33, SharedDataStore.groundNullMinMinutes);
        // 500 is above the allowed range, so clamping returns the upper bound of 180.
        assertEquals(180, SharedDataStore.clampConfigMinutes(500));
    }

    @Test
    void overridesAndSpecialFeaturesRoundTrip() {
        SharedDataStore.setRandomEventMinMinutesOverride("rain", 5);
        SharedDataStore.setRandomEventChancePercentOverride("rain_storm", 30);
        SharedDataStore.autoOpNewPlayers = true;
        SharedDataStore.saveSpecialFeatures();
        // Reset so that only loadSpecialFeatures can make the flag true again.
        SharedDataStore.autoOpNewPlayers = false;
        host.run("restart");
        SharedDataStore.loadRandomEventOverrides();
        SharedDataStore.loadSpecialFeatures();
        assertEquals(5, SharedDataStore.getRandomEventMinMinutesOverride("rain"));
        assertEquals(30, SharedDataStore.getRandomEventChancePercentOverride("rain_storm"));
        // Only the minimum was set for "rain", so its maximum override stays null.
        assertEquals(null, SharedDataStore.getRandomEventMaxMinutesOverride("rain"));
        assertTrue(SharedDataStore.autoOpNewPlayers);
    }

    @Test
    void cheaterListIgnoresCaseAndDuplicates() {
        SharedDataStore.addCheaterNick("Steve");
        SharedDataStore.addCheaterNick("STEVE");
        SharedDataStore.addCheaterNick("");
        // "STEVE" matches "Steve" ignoring case and the empty nick is rejected, so one entry
        // remains, in the spelling first added.
        assertEquals(List.of("Steve"), SharedDataStore.getCheaterNicks());
        assertTrue(SharedDataStore.isCheaterNick("steve"));
        assertFalse(SharedDataStore.isCheaterNick(null));
    }

    @Test
    void malformedFileGivesAnEmptyStoreAndIsKeptAside() throws Exception {
        SharedDataStore.setSection("mine", new JsonPrimitive(1));
        host.stop();
        // Written while the host is down, so the next start has to read the broken text.
        Files.writeString(world.resolve("data/data.json"), "{ not json");
        host = Host.start(world);
        assertFalse(SharedDataStore.hasSection("mine"));
        SharedDataStore.setSection("other", new JsonPrimitive(2));
        // The unreadable content ends up unchanged in data.json.bak, and saving a new section
        // still works.
        assertEquals("{ not json", Files.readString(world.resolve("data/data.json.bak")));
    }
}
