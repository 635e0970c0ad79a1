// Stand-in for Minecraft's MinecraftServer: only what this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server's levels, players and task queue. The host builds it, fills its levels and drives its
 * ticks; tasks given to execute() from any thread run on the next tick.
 */
public class MinecraftServer implements Executor {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Counts one server tick; the host calls it at the start of each. */
    public void countTick() {
        tickCount++;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server's own source: what fails answers on the console. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far, on the calling (server) thread. */
    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void addOperator(String name) {
        operators.add(name.toLowerCase());
    }

    /** 4 for an operator, 0 for anyone else. */
    public int getProfilePermissions(GameProfile profile) {
        return operators.contains(profile.getName().toLowerCase()) ? 4 : 0;
    }
}
