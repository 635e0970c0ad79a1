/*
 * Shows one server-side fake ServerPlayer as an entry in players' tab lists, with a black skin
 * attached to its profile. addFakeEntry creates the profile once, with an offline-style UUID and
 * the skin, then creates the player once, sets the active flag and sends a player-info packet to
 * everyone online. resendToPlayer sends the same kind of packet to one player, but only after
 * activation. The skin's signed value and signature come from a JSON cache file when it is
 * present, and otherwise from uploading a bundled PNG to MineSkin, after which the result is
 * cached. Before each packet is built, buildAddPacket gives the fake player a placeholder
 * connection.
 */
package net.mcreator.miecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Добавляет в Tab-list запись фейкового игрока (ServerPlayer) с чёрным скином,
 * полученным через MineSkin API.
 */
class NullFakePlayerTab {

    /**
     * Built only on the first addFakeEntry call and reused afterwards, so a different displayName
     * passed later has no effect on the entry.
     */
    private static GameProfile fakeProfile = null;
    private static ServerPlayer fakePlayer = null;
    /**
     * Set by addFakeEntry before the packet is built, so it stays true even when sending fails;
     * resendToPlayer checks it.
     */
    private static boolean active = false;

    /**
     * applyBlackSkin skips the upload while this value is null or begins with the prefix it
     * checks.
     */
    private static final String MINESKIN_API_KEY = "PASTE_YOUR_MINESKIN_API_KEY_HERE";
    /**
     * A classpath resource path, read with getResourceAsStream, so it resolves inside the mod's
     * own jar.
     */
    private static final String BLACK_SKIN_SOURCE_PNG = "/assets/miecraft/textures/entities/crossv-silhouette-000000-md.png";
    /**
     * Relative path, so it resolves against the server process's working directory; it holds a
     * JSON object with "value" and "signature".
     */
    private static final Path BLACK_SKIN_CACHE_FILE = Paths.get("config/miecraft_null_black_skin_cache.json");

    /**
     * Пытается применить черный скин как текстуры Mojang.
     * Загружает исходник скина на mineskin.org, получает обратно подписанные GameProfile-свойства
     * ("value"/"signature") — именно они валидны для клиентов Mojang наравне с настоящими скинами,
     * в отличие от голых PNG-байтов. Результат кэшируется, чтобы не вызывать API при каждом входе.
     */
    private static void applyBlackSkin(GameProfile profile) {
        // Any exception, including an unexpected JSON shape, is logged here, and the profile is
        // left without a textures property.
        try {
            String[] cached = readSkinCache();
            if (cached != null) {
                // The cache is checked before the API key, so a cached skin still applies when no
                // key is set.
                profile.getProperties().put("textures", new Property("textures", cached[0], cached[1]));
                System.out.println("[NullFakePlayerTab] Чёрный скин применён из кэша.");
                return;
            }

            if (MINESKIN_API_KEY == null || MINESKIN_API_KEY.startsWith("PASTE_YOUR_")) {
                System.out.println("[NullFakePlayerTab] MINESKIN_API_KEY не задан — чёрный скин не применён "
                    + "(остаётся дефолтный Steve/Alex). Получите бесплатный ключ на account.mineskin.org/keys.");
                return;
            }
            // Read from the mod's own resources, where the packaged mod carries the texture.
            InputStream skinSource = NullFakePlayerTab.class.getResourceAsStream(BLACK_SKIN_SOURCE_PNG);
            if (skinSource == null) {
                System.out.println("[NullFakePlayerTab] Не найден файл текстуры: "
                    + BLACK_SKIN_SOURCE_PNG + " — чёрный скин не применён.");
                return;
            }
            byte[] pngBytes;
            // Try-with-resources on an existing variable closes the resource stream once its bytes
            // are read.
            try (skinSource) {
                pngBytes = skinSource.readAllBytes();
            }

            // The same boundary string separates the parts of the body and is also declared in the
            // Content-Type header, so the two must match.
            String boundary = "----MiecraftBlackSkin" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"crossv-silhouette-000000-md.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n";
            body.write(header.getBytes(StandardCharsets.UTF_8));
            body.write(pngBytes);
            // CRLF ends the file part, a second part sends the "variant" field as "classic", and
            // the closing delimiter ends in "--".
            body.write(("\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"variant\"\r\n\r\n"
                + "classic\r\n"
                + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://api.mineskin.org/generate/upload"))
                .header("Authorization", "Bearer " + MINESKIN_API_KEY)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
                .build();

            // A blocking call, so the thread that runs addFakeEntry waits for the upload; this
            // happens only when the profile is first created and there is no cache.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Only status 200 is accepted; any other status is logged, nothing is cached, and a
            // later run tries the upload again.
            if (response.statusCode() != 200) {
                System.out.println("[NullFakePlayerTab] MineSkin вернул " + response.statusCode()
                    + ": " + response.body() + " — чёрный скин не применён.");
                return;
            }

            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            // Handles a response that wraps the texture in "data" as well as one that has it at
            // the top level.
            JsonObject data = json.has("data") ? json.getAsJsonObject("data") : json;
            JsonObject texture = data.getAsJsonObject("texture");
            String value = texture.get("value").getAsString();
            String signature = texture.get("signature").getAsString();

            profile.getProperties().put("textures", new Property("textures", value, signature));
            // The cache is written only after a successful parse, so it never holds half a result.
            writeSkinCache(value, signature);
            System.out.println("[NullFakePlayerTab] Чёрный скин успешно сгенерирован через MineSkin и закэширован.");
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Не удалось применить чёрный скин: " + e.getMessage());
        }
    }

    private static String[] readSkinCache() {
        try {
            // Returning null makes the caller fall through to the upload.
            if (!Files.isReadable(BLACK_SKIN_CACHE_FILE)) {
                return null;
            }
            String content = new String(Files.readAllBytes(BLACK_SKIN_CACHE_FILE), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            // A file missing either key also counts as no cache, and parse errors caught below do
            // too, so a bad cache is replaced after the next successful upload.
            if (!json.has("value") || !json.has("signature")) {
                return null;
            }
            return new String[]{json.get("value").getAsString(), json.get("signature").getAsString()};
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeSkinCache(String value, String signature) {
        try {
            // Creates the "config" directory if it is missing; getParent is non-null because the
            // path has a directory part.
            Files.createDirectories(BLACK_SKIN_CACHE_FILE.getParent());
            JsonObject json = new JsonObject();
            json.addProperty("value", value);
            json.addProperty("signature", signature);
            // Files.write with no options truncates any existing cache file.
            Files.write(BLACK_SKIN_CACHE_FILE, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Не удалось сохранить кэш скина: " + e.getMessage());
        }
    }

    /**
     * Reaches only the players online at call time; players who join later need resendToPlayer.
     * The UUID comes from "OfflinePlayer:" plus the name, so the same displayName gives the same
     * UUID on every run.
     */
    public static void addFakeEntry(MinecraftServer server, String displayName) {
        try {
            if (fakeProfile == null) {
                fakeProfile = new GameProfile(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + displayName).getBytes(StandardCharsets.UTF_8)),
                    displayName);
                applyBlackSkin(fakeProfile);
            }
            if (fakePlayer == null) {
                // The player is created against the overworld but is not added to the world or the
                // player list here, so it exists only as packet content.
                fakePlayer = new ServerPlayer(server, server.overworld(), fakeProfile,
                    ClientInformation.createDefault());
            }
            active = true;

            ClientboundPlayerInfoUpdatePacket packet = buildAddPacket();
            // Null means buildAddPacket already logged a failure; nothing is sent and active stays
            // true.
            if (packet == null) return;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.connection.send(packet);
            }
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Ошибка добавления записи таба: " + e);
            e.printStackTrace();
        }
    }

    public static void resendToPlayer(ServerPlayer target) {
        // Does nothing until addFakeEntry has run at least once.
        if (!active || fakePlayer == null) return;
        try {
            ClientboundPlayerInfoUpdatePacket packet = buildAddPacket();
            if (packet == null) return;
            target.connection.send(packet);
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Ошибка отправки записи таба игроку: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Создаёт фейковое соединение для фейкового игрока, если его ещё нет.
     */
    private static void ensureFakeConnection(MinecraftServer server) {
        if (fakePlayer == null || server == null) return;
        // Returns early when a connection is already set, so repeated packet builds reuse one
        // listener.
        if (fakePlayer.connection != null) return;
        try {
            // Created here without any network channel; it exists only so the listener can be
            // constructed.
            Connection connection = new Connection(PacketFlow.SERVERBOUND);
            CommonListenerCookie cookie = CommonListenerCookie.createInitial(fakeProfile, false);
            fakePlayer.connection = new ServerGamePacketListenerImpl(server, connection, fakePlayer, cookie);
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Не удалось создать фейковое соединение: " + e);
            e.printStackTrace();
        }
    }

    private static ClientboundPlayerInfoUpdatePacket buildAddPacket() {
        try {
            if (fakePlayer == null) return null;
            // A failure while setting up the connection is only logged, and the packet is still
            // built afterwards.
            ensureFakeConnection(fakePlayer.getServer());
            // A single-element list, so each packet carries only the fake entry.
            return ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(fakePlayer));
        } catch (Exception e) {
            System.out.println("[NullFakePlayerTab] Не удалось собрать пакет: " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isActive() {
        return active;
    }
}
