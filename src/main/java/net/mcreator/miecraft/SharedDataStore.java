/*
 * Keeps one JSON object in memory, read lazily from data.json in the current world's data folder,
 * and hands out its named top-level sections; every setSection rewrites the whole file, so
 * sections written by different callers survive each other. Loading, saving and section access
 * share one reentrant lock, so helpers that already hold it can still call getArray and
 * setSection. On top of this store sit the process timings, per-event random overrides, the
 * auto-OP flag and a cheater nickname list. Each has a save method that builds its section from
 * memory and a load method that copies the section back into fields. Until setServer gets a
 * server, the file is resolved against the working directory, and switching servers drops the
 * cache so the next access reads the new world's file.
 */
package net.mcreator.miecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Единое хранилище общих данных мода между запусками мира.
 *
 * Каждая секция лежит ОТДЕЛЬНЫМ ключом в общем JSON-файле `data.json`,
 * чтобы разные подсистемы не затирали данные друг друга при сохранении.
 *
 * Файл живёт в подпапке `data/` корня мира: <папка_мира>/data/data.json.
 * Если сервер не задан — в `data/data.json` относительно рабочей папки.
 */
public final class SharedDataStore {

    private static final String FILE_NAME = "data.json";
    /**
     * Pretty printing writes the file indented over many lines rather than as one compact line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Parsed contents of data.json; null means not loaded yet, and load fills it on the next
     * access. Sections that getObject and getArray find here are returned as live children of this
     * object, not copies.
     */
    private static JsonObject root;
    /**
     * The server whose world folder holds data.json; null selects the working-directory fallback
     * in getDataDir.
     */
    private static MinecraftServer cachedServer;
    /**
     * Guards root and cachedServer and serialises file writes; Java monitors are reentrant, so
     * nested calls such as addCheaterNick to getArray to load do not deadlock.
     */
    private static final Object LOCK = new Object();

    private SharedDataStore() {
    }

    public static void setServer(MinecraftServer server) {
        synchronized (LOCK) {
            // Compared by identity: passing the same server again keeps the loaded root, while
            // null or a different server clears it so the next access re-reads from the new path.
            if (server != cachedServer) {
                cachedServer = server;
                root = null; // новый сервер → перезагружаем секции при следующем обращении
            }
        }
    }

    /**
     * Not synchronised itself; within this class it is reached from load and saveToDisk while LOCK
     * is held, so cachedServer cannot change midway.
     */
    private static Path getDataDir() {
        if (cachedServer == null) {
            return Paths.get("data"); // фоллбэк, если сервер не задан
        }
        return cachedServer.getWorldPath(LevelResource.ROOT).resolve("data");
    }

    private static Path getDataFile() {
        return getDataDir().resolve(FILE_NAME);
    }

    /**
     * Idempotent while root is set. Any failure, including malformed JSON, yields an empty root,
     * as does a valid file whose top level is not an object. The next setSection then writes only
     * what is in memory over that file; a file that failed to load is first kept as data.json.bak.
     */
    private static void load() {
        synchronized (LOCK) {
            // Returning at once when loaded lets every public accessor call load unconditionally.
            if (root != null) {
                return;
            }
            try {
                Path file = getDataFile();
                if (Files.exists(file)) {
                    String json = Files.readString(file, StandardCharsets.UTF_8);
                    JsonElement parsed = JsonParser.parseString(json);
                    root = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } else {
                    root = new JsonObject();
                }
            } catch (Exception e) {
                System.out.println("[SharedDataStore] Ошибка загрузки data.json: " + e.getMessage());
                root = new JsonObject();
                try {
                    // If reading rather than parsing failed, this copy can fail as well and only
                    // its error is logged; REPLACE_EXISTING makes a newer bad file overwrite an
                    // older .bak.
                    Files.copy(getDataFile(), getDataDir().resolve(FILE_NAME + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copyError) {
                    System.out.println("[SharedDataStore] Ошибка копирования data.json: " + copyError.getMessage());
                }
            }
        }
    }

    private static void saveToDisk() {
        synchronized (LOCK) {
            try {
                Path file = getDataFile();
                // Creates the data folder on the first save; the file is then rewritten in full
                // with every section in root, not just the changed one.
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed write is only logged: root already holds the new value, so memory and
                // disk differ until a later save succeeds.
                System.out.println("[SharedDataStore] Ошибка сохранения data.json: " + e.getMessage());
            }
        }
    }

    public static JsonObject getObject(String sectionKey) {
        synchronized (LOCK) {
            load();
            // A missing key or a section of another JSON type yields a new detached object that
            // reaches the file only through setSection. Edits to a returned live section change
            // root directly and go to disk with the next save of any section.
            JsonElement el = root.get(sectionKey);
            if (el != null && el.isJsonObject()) {
                return el.getAsJsonObject();
            }
            return new JsonObject();
        }
    }

    public static JsonArray getArray(String sectionKey) {
        synchronized (LOCK) {
            load();
            JsonElement el = root.get(sectionKey);
            // Same rules as getObject: a found array is live inside root, and a missing or
            // non-array section gives a new detached array.
            if (el != null && el.isJsonArray()) {
                return el.getAsJsonArray();
            }
            return new JsonArray();
        }
    }

    public static boolean hasSection(String sectionKey) {
        synchronized (LOCK) {
            load();
            // True for a stored value of any JSON type, so a caller that then uses getObject can
            // still receive an empty detached object.
            return root.has(sectionKey);
        }
    }

    public static void setSection(String sectionKey, JsonElement value) {
        synchronized (LOCK) {
            load();
            // Replaces any earlier value under the key, leaves the other sections as they are, and
            // writes the whole root while still holding the lock.
            root.add(sectionKey, value);
            saveToDisk();
        }
    }

    // ================= Конфигурация многоуровневых процессов TSN =================
    // Тайминги в минутах; сохраняются в секции "tsnConfig" файла data.json и загружаются из неё.

    // Процесс 1: Null
    public static volatile int groundNullMinMinutes = 20;
    public static volatile int groundNullMaxMinutes = 40;
    public static volatile int skyNullMinMinutes = 10;
    public static volatile int skyNullMaxMinutes = 30;
    public static volatile int crawlNullMinMinutes = 5;
    public static volatile int crawlNullMaxMinutes = 10;

    // Процесс 2: задержки этапов
    public static volatile int phase2BlackSkyDelayMinutes = 10;
    public static volatile int phase2RedColorsDelayMinutes = 15;
    public static volatile int phase2DialogueDelayMinutes = 25;

    // Процесс 3
    public static volatile int phase3NullMinMinutes = 10;
    public static volatile int phase3NullMaxMinutes = 20;
    public static volatile int phase3GlitchMinMinutes = 5;
    public static volatile int phase3GlitchMaxMinutes = 10;

    // Процесс 4: Структура
    public static volatile int mainStructureMinMinutes = 8;
    public static volatile int mainStructureMaxMinutes = 15;
    public static volatile int sideStructureMinMinutes = 12;
    public static volatile int sideStructureMaxMinutes = 25;

    // Ограничения на значение интервала процессов в минутах: не меньше одной минуты и не больше 3 часов.
    public static final int CONFIG_MIN_ALLOWED_MINUTES = 1;
    public static final int CONFIG_MAX_ALLOWED_MINUTES = 180;

    /**
     * Pins a value into 1..180: 0 becomes 1, 250 becomes 180, and 45 stays 45.
     */
    public static int clampConfigMinutes(int value) {
        return Math.max(CONFIG_MIN_ALLOWED_MINUTES, Math.min(CONFIG_MAX_ALLOWED_MINUTES, value));
    }

    /** Сохранить текущие значения конфигурации TSN в data.json (вызывать после изменения любого поля). */
    public static void saveConfig() {
        try {
            // Built from scratch with keys equal to the field names, which loadConfig reads back
            // under the same names.
            JsonObject obj = new JsonObject();
            obj.addProperty("groundNullMinMinutes", groundNullMinMinutes);
            obj.addProperty("groundNullMaxMinutes", groundNullMaxMinutes);
            obj.addProperty("skyNullMinMinutes", skyNullMinMinutes);
            obj.addProperty("skyNullMaxMinutes", skyNullMaxMinutes);
            obj.addProperty("crawlNullMinMinutes", crawlNullMinMinutes);
            obj.addProperty("crawlNullMaxMinutes", crawlNullMaxMinutes);
            obj.addProperty("phase2BlackSkyDelayMinutes", phase2BlackSkyDelayMinutes);
            obj.addProperty("phase2RedColorsDelayMinutes", phase2RedColorsDelayMinutes);
            obj.addProperty("phase2DialogueDelayMinutes", phase2DialogueDelayMinutes);
            obj.addProperty("phase3NullMinMinutes", phase3NullMinMinutes);
            obj.addProperty("phase3NullMaxMinutes", phase3NullMaxMinutes);
            obj.addProperty("phase3GlitchMinMinutes", phase3GlitchMinMinutes);
            obj.addProperty("phase3GlitchMaxMinutes", phase3GlitchMaxMinutes);
            obj.addProperty("mainStructureMinMinutes", mainStructureMinMinutes);
            obj.addProperty("mainStructureMaxMinutes", mainStructureMaxMinutes);
            obj.addProperty("sideStructureMinMinutes", sideStructureMinMinutes);
            obj.addProperty("sideStructureMaxMinutes", sideStructureMaxMinutes);
            setSection("tsnConfig", obj);
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка сохранения tsnConfig: " + e.getMessage());
        }
    }

    /** Загрузить конфигурацию TSN из data.json (если секция отсутствует — остаются значения по умолчанию). */
    public static void loadConfig() {
        try {
            // A missing section leaves every field at its current value, which is the default on a
            // first run.
            if (!hasSection("tsnConfig")) {
                return; // первый запуск — остаются дефолтные значения
            }
            JsonObject obj = getObject("tsnConfig");
            // A value that getAsInt cannot read throws, and the catch below logs it; fields
            // assigned before it keep their loaded values, and the ones after it keep their
            // previous values.
            groundNullMinMinutes = getIntOr(obj, "groundNullMinMinutes", groundNullMinMinutes);
            groundNullMaxMinutes = getIntOr(obj, "groundNullMaxMinutes", groundNullMaxMinutes);
            skyNullMinMinutes = getIntOr(obj, "skyNullMinMinutes", skyNullMinMinutes);
            skyNullMaxMinutes = getIntOr(obj, "skyNullMaxMinutes", skyNullMaxMinutes);
            crawlNullMinMinutes = getIntOr(obj, "crawlNullMinMinutes", crawlNullMinMinutes);
            crawlNullMaxMinutes = getIntOr(obj, "crawlNullMaxMinutes", crawlNullMaxMinutes);
            phase2BlackSkyDelayMinutes = getIntOr(obj, "phase2BlackSkyDelayMinutes", phase2BlackSkyDelayMinutes);
            phase2RedColorsDelayMinutes = getIntOr(obj, "phase2RedColorsDelayMinutes", phase2RedColorsDelayMinutes);
            phase2DialogueDelayMinutes = getIntOr(obj, "phase2DialogueDelayMinutes", phase2DialogueDelayMinutes);
            phase3NullMinMinutes = getIntOr(obj, "phase3NullMinMinutes", phase3NullMinMinutes);
            phase3NullMaxMinutes = getIntOr(obj, "phase3NullMaxMinutes", phase3NullMaxMinutes);
            phase3GlitchMinMinutes = getIntOr(obj, "phase3GlitchMinMinutes", phase3GlitchMinMinutes);
            phase3GlitchMaxMinutes = getIntOr(obj, "phase3GlitchMaxMinutes", phase3GlitchMaxMinutes);
            mainStructureMinMinutes = getIntOr(obj, "mainStructureMinMinutes", mainStructureMinMinutes);
            mainStructureMaxMinutes = getIntOr(obj, "mainStructureMaxMinutes", mainStructureMaxMinutes);
            sideStructureMinMinutes = getIntOr(obj, "sideStructureMinMinutes", sideStructureMinMinutes);
            sideStructureMaxMinutes = getIntOr(obj, "sideStructureMaxMinutes", sideStructureMaxMinutes);
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка загрузки tsnConfig: " + e.getMessage());
        }
    }

    private static int getIntOr(JsonObject obj, String key, int fallback) {
        // Example: with {"a": 5} the key "a" gives 5, while a missing "b" or "b": null gives the
        // fallback.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsInt() : fallback;
    }

    // ================= Per-event переопределения настроек случайных событий =================
    // Минимальный/максимальный интервал и шанс в процентах для отдельных событий.
    // Значения хранятся в памяти и в секции "randomEventOverrides" файла data.json
    // (ключи вида <событие>_min, <событие>_max, <событие>_chance).

    private static final Map<String, Integer> randomEventMinMinutesOverrides = new HashMap<>();
    /**
     * Keyed by the bare event name, like the other two override maps; a missing key means no
     * override, which the getters return as null rather than 0.
     */
    private static final Map<String, Integer> randomEventMaxMinutesOverrides = new HashMap<>();
    private static final Map<String, Integer> randomEventChancePercentOverrides = new HashMap<>();

    public static Integer getRandomEventMinMinutesOverride(String eventKey) {
        return randomEventMinMinutesOverrides.get(eventKey);
    }

    public static Integer getRandomEventMaxMinutesOverride(String eventKey) {
        return randomEventMaxMinutesOverrides.get(eventKey);
    }

    public static Integer getRandomEventChancePercentOverride(String eventKey) {
        return randomEventChancePercentOverrides.get(eventKey);
    }

    public static void setRandomEventMinMinutesOverride(String eventKey, int value) {
        // Each setter writes the whole overrides section, and so all of data.json, straight away,
        // costing one file write per changed value.
        randomEventMinMinutesOverrides.put(eventKey, value);
        saveRandomEventOverrides();
    }

    public static void setRandomEventMaxMinutesOverride(String eventKey, int value) {
        randomEventMaxMinutesOverrides.put(eventKey, value);
        saveRandomEventOverrides();
    }

    public static void setRandomEventChancePercentOverride(String eventKey, int value) {
        randomEventChancePercentOverrides.put(eventKey, value);
        saveRandomEventOverrides();
    }

    private static final String RANDOM_EVENT_OVERRIDES_SECTION = "randomEventOverrides";

    public static void saveRandomEventOverrides() {
        try {
            JsonObject obj = new JsonObject();
            // An event with all three overrides gives three keys, e.g. storm_min, storm_max and
            // storm_chance; a map with no entry for an event just omits that key.
            for (Map.Entry<String, Integer> entry : randomEventMinMinutesOverrides.entrySet()) {
                obj.addProperty(entry.getKey() + "_min", entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : randomEventMaxMinutesOverrides.entrySet()) {
                obj.addProperty(entry.getKey() + "_max", entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : randomEventChancePercentOverrides.entrySet()) {
                obj.addProperty(entry.getKey() + "_chance", entry.getValue());
            }
            setSection(RANDOM_EVENT_OVERRIDES_SECTION, obj);
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка сохранения randomEventOverrides: " + e.getMessage());
        }
    }

    public static void loadRandomEventOverrides() {
        try {
            // Clearing first makes the maps reflect only the file: overrides held in memory but
            // absent from the section are dropped, and a missing section leaves all three maps
            // empty.
            randomEventMinMinutesOverrides.clear();
            randomEventMaxMinutesOverrides.clear();
            randomEventChancePercentOverrides.clear();
            if (!hasSection(RANDOM_EVENT_OVERRIDES_SECTION)) {
                return; // переопределения ещё не создавались
            }
            JsonObject obj = getObject(RANDOM_EVENT_OVERRIDES_SECTION);
            for (String key : obj.keySet()) {
                JsonElement el = obj.get(key);
                if (el == null || el.isJsonNull()) {
                    continue;
                }
                // A non-numeric value throws here and the catch ends the loop, keeping only the
                // overrides read before it.
                int value = el.getAsInt();
                // Suffixes are cut by length: "storm_min" (9 chars) minus 4 gives "storm", and
                // "storm_chance" (12) minus 7 also gives "storm"; keys with none of the three
                // suffixes are ignored.
                if (key.endsWith("_min")) {
                    randomEventMinMinutesOverrides.put(key.substring(0, key.length() - 4), value);
                } else if (key.endsWith("_max")) {
                    randomEventMaxMinutesOverrides.put(key.substring(0, key.length() - 4), value);
                } else if (key.endsWith("_chance")) {
                    randomEventChancePercentOverrides.put(key.substring(0, key.length() - 7), value);
                }
            }
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка загрузки randomEventOverrides: " + e.getMessage());
        }
    }

    // ================= Особенности управления игроками и администраторами =================

    /** Автоматически выдавать OP новым игрокам. По умолчанию выключено. */
    public static volatile boolean autoOpNewPlayers = false;

    private static final String SPECIAL_FEATURES_SECTION = "specialFeatures";
    private static final String CHEATERS_SECTION = "cheaters";

    public static void saveSpecialFeatures() {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("autoOpNewPlayers", autoOpNewPlayers);
            setSection(SPECIAL_FEATURES_SECTION, obj);
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка сохранения specialFeatures: " + e.getMessage());
        }
    }

    public static void loadSpecialFeatures() {
        try {
            if (!hasSection(SPECIAL_FEATURES_SECTION)) {
                return; // первый запуск — остаются дефолтные значения
            }
            JsonObject obj = getObject(SPECIAL_FEATURES_SECTION);
            // The flag changes only when the key is present and not null; otherwise it keeps its
            // current value.
            if (obj.has("autoOpNewPlayers") && !obj.get("autoOpNewPlayers").isJsonNull()) {
                autoOpNewPlayers = obj.get("autoOpNewPlayers").getAsBoolean();
            }
        } catch (Exception e) {
            System.out.println("[SharedDataStore] Ошибка загрузки specialFeatures: " + e.getMessage());
        }
    }

    /** Добавить ник в список читеров (секция "cheaters") и сохранить на диск. */
    public static void addCheaterNick(String nick) {
        // Null or empty nicknames are ignored and never written.
        if (nick == null || nick.isEmpty()) {
            return;
        }
        // Holding the lock across read, check and write stops two concurrent adds of the same nick
        // from both passing the duplicate check.
        synchronized (LOCK) {
            // When the section exists this is the live array inside root; otherwise it is a new
            // array, which setSection below stores as the section.
            JsonArray arr = getArray(CHEATERS_SECTION);
            for (JsonElement el : arr) {
                // Case-insensitive: with "Steve" stored, adding "steve" does nothing; objects,
                // arrays and JSON nulls in the array are skipped by the check.
                if (el.isJsonPrimitive() && nick.equalsIgnoreCase(el.getAsString())) {
                    return; // уже в списке
                }
            }
            arr.add(nick);
            // Saves even when arr already sits in root, because add alone changes only memory.
            setSection(CHEATERS_SECTION, arr);
        }
    }

    /** Список ников читеров (пустой, если ещё никто не добавлен). */
    public static List<String> getCheaterNicks() {
        // Builds a separate list, so callers can iterate over it without holding LOCK.
        List<String> result = new ArrayList<>();
        // The array is live in root, so it is read under LOCK, as addCheaterNick writes it.
        synchronized (LOCK) {
            JsonArray arr = getArray(CHEATERS_SECTION);
            for (JsonElement el : arr) {
                if (el.isJsonPrimitive()) {
                    result.add(el.getAsString());
                }
            }
        }
        return result;
    }

    public static boolean isCheaterNick(String nick) {
        if (nick == null) {
            return false;
        }
        // Each call builds a fresh copy of the list, so every lookup is a linear, case-insensitive
        // scan.
        for (String cheater : getCheaterNicks()) {
            if (nick.equalsIgnoreCase(cheater)) {
                return true;
            }
        }
        return false;
    }
}
