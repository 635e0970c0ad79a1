// Stand-in for Minecraft's ServerAdvancementManager: only what this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** Finds advancements at data/<namespace>/advancement/<path>.json among the resources. */
public class ServerAdvancementManager {
    /**
     * Each call reads the JSON from the classpath and keeps only the criterion names, while the
     * game looks up advancements loaded from data packs.
     */
    public AdvancementHolder get(ResourceLocation id) {
        String resource = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new AdvancementHolder(id, new ArrayList<>(json.getAsJsonObject("criteria").keySet()));
        } catch (IOException e) {
            return null;
        }
    }
}
