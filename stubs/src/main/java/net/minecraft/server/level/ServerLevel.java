// Stand-in for Minecraft's ServerLevel: only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

/** A level of the server: its blocks, its players and its other entities in lists. */
public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockState[] layers) {
        super(dimension, layers);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    /** Every entity of the level. */
    public LevelEntityGetter<Entity> getEntities() {
        return this::getAllEntities;
    }

    public Entity getEntity(UUID uuid) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    /** The entities of that class whose box meets the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** Where players log in and are sent back to. */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    /** Sends the particles to each player of this level within 32 blocks; returns how many players that was. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : players) {
            if (p.distanceToSqr(x, y, z) < 32 * 32) {
                p.receiveParticles(type, count);
                ClientPacketListener.ifClientOf(p, client -> client.handleParticleEvent(type, x, y, z, count, dx, dy, dz, speed));
                reached++;
            }
        }
        return reached;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Every entity of this level, players first; removed ones are dropped as they are found. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    /** Adds the entity; a lightning bolt prints "[lightning] x y z" as it strikes. */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof LightningBolt) {
            System.out.println("[lightning] " + entity.blockPosition().toShortString());
        }
        return entities.add(entity);
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof ServerPlayer)) {
                entity.tick();
            }
        }
    }
}
