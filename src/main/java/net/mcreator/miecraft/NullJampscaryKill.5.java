package net.mcreator.miecraft;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Static helpers that move players into the mod's dimensions and keep at most one sergey_miner
 * alive. All state is static, so it is shared by every player on the server.
 */
@EventBusSubscriber
public class NullJampscaryKill {

    private static final ResourceLocation SERGEY_MINER_ENTITY_ID = ResourceLocation.parse("miecraft:sergey_miner");

    private static long lastSergeyMinerSpawnTime = 0L;
    /**
     * UUID of the one tracked miner. Null means no miner is tracked and the next spawn attempt may
     * create one.
     */
    private static UUID currentSergeyMinerUUID = null;

    private static final Random RANDOM = new Random();
    /**
     * Every method that reads this returns early while it is null, so nothing here spawns or
     * teleports until it is set.
     */
    private static MinecraftServer cachedServer = null;

    private static final ResourceKey<Level> THE_N_ILLS_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.parse("miecraft:the_n_ills"));
    private static final ResourceKey<Level> HOMES_DIMENSION_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.parse("miecraft:homes"));
    private static final ResourceKey<Level> RUIN_DIMENSION_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.parse("miecraft:ruin"));

    private static final ResourceLocation HOME_BLOCK_ID = ResourceLocation.parse("miecraft:home");

    /**
     * Null until the first ruin entry. After that every later entry reuses the same spot. It is
     * volatile so a value written by one thread is seen by the next.
     */
    private static volatile BlockPos cachedRuinSpawn = null;

    private static final BlockPos HOMES_DEFAULT_SPAWN = new BlockPos(0, 100, 0);
    private static final BlockPos RUIN_DEFAULT_SPAWN = new BlockPos(0, 100, 0);

    /**
     * Tries 30 random columns within ±10 blocks of center on X and Z. In each column it scans 13
     * heights, from center.y-6 up to center.y+6. Returns the first air block sitting on mossy
     * cobblestone with a second air block above it, or null if no column qualifies.
     */
    private static BlockPos findMossyCobblestoneSpawnPosition(ServerLevel level, BlockPos center) {
        for (int attempts = 0; attempts < 30; attempts++) {
            int dx = RANDOM.nextInt(21) - 10;
            int dz = RANDOM.nextInt(21) - 10;
            int x = center.getX() + dx;
            int z = center.getZ() + dz;
            for (int dy = -6; dy <= 6; dy++) {
                BlockPos pos = new BlockPos(x, center.getY() + dy, z);
                BlockState state = level.getBlockState(pos);
                BlockState above = level.getBlockState(pos.above());
                BlockState above2 = level.getBlockState(pos.above(2));
                if (state.is(Blocks.MOSSY_COBBLESTONE) && above.isAir() && above2.isAir()) {
                    // This is the air cell above the cobblestone, so the entity stands on it
                    // rather than inside it.
                    return pos.above();
                }
            }
        }
        return null;
    }

    private static void spawnSergeyMiner() {
        if (cachedServer == null) return;

        // Every level is searched because the miner may have left the ruin dimension. getEntity
        // only finds loaded entities, so a miner in an unloaded chunk counts as gone and a new one
        // may be spawned.
        if (currentSergeyMinerUUID != null) {
            for (ServerLevel level : cachedServer.getAllLevels()) {
                Entity existing = level.getEntity(currentSergeyMinerUUID);
                if (existing != null && existing.isAlive()) {
                    return;
                }
            }
            // Reached only when no live, loaded match exists, which frees the slot for a new spawn
            // below.
            currentSergeyMinerUUID = null;
        }

        ServerLevel ruinLevel = cachedServer.getLevel(RUIN_DIMENSION_KEY);
        if (ruinLevel == null) return;

        List<ServerPlayer> players = ruinLevel.players();
        if (players.isEmpty()) return;

        // One random player in the ruin anchors the search. With no players there, nothing spawns.
        ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
        BlockPos spawnPos = findMossyCobblestoneSpawnPosition(ruinLevel, targetPlayer.blockPosition());
        if (spawnPos == null) return;

        try {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(SERGEY_MINER_ENTITY_ID);
            if (entityType == null) {
                System.out.println("[SergeyMiner] Тип сущности miecraft:sergey_miner не найден!");
                return;
            }

            Entity entity = entityType.spawn(ruinLevel, null, null, spawnPos,
                    MobSpawnType.COMMAND, true, false);
            // The UUID is recorded only on success. A failed spawn leaves the slot empty so a
            // later call retries.
            if (entity != null) {
                currentSergeyMinerUUID = entity.getUUID();
                lastSergeyMinerSpawnTime = System.currentTimeMillis();
                System.out.println("[SergeyMiner] Заспавнен в руинах на " + spawnPos
                        + " для игрока " + targetPlayer.getGameProfile().getName());
            }
        } catch (Exception e) {
            System.out.println("[SergeyMiner] Ошибка спавна: " + e.getMessage());
        }
    }

    private static void teleportToTheNIlls(ServerPlayer player) {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        try {
            ServerLevel targetLevel = player.getServer().getLevel(THE_N_ILLS_KEY);
            if (targetLevel == null) {
                System.out.println("[NullJampscaryKill] Измерение miecraft:the_n_ills не найдено!");
                return;
            }

            // The fixed arrival point is (0,70,0). The player lands at the block centre (0.5, 70,
            // 0.5).
            BlockPos spawnPos = new BlockPos(0, 70, 0);
            player.teleportTo(targetLevel, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0.0F, 0.0F);
            spawnTunnelStarter(targetLevel, spawnPos);

            System.out.println("[NullJampscaryKill] Игрок " + player.getName().getString()
                    + " телепортирован в the_n_ills на " + spawnPos);
        } catch (Exception e) {
            System.out.println("[NullJampscaryKill] Ошибка телепортации: " + e.getMessage());
        }
    }
    private static void spawnTunnelStarter(ServerLevel level, BlockPos pos) {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        try {
            Block tunnelStarter = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:tunnelstarter"));
            if (tunnelStarter == null) {
                System.out.println("[NullJampscaryKill] Блок tunnelstarter не найден!");
                return;
            }
            // The starter goes directly under the player's feet. With the spawn above, that is
            // (0,69,0), and the tunnel is generated from that block.
            BlockPos placePos = pos.below();
            // Flag 3 both updates neighbours and sends the change to clients.
            level.setBlock(placePos, tunnelStarter.defaultBlockState(), 3);
            StructureGenerator.generateInfiniteTunnel(level, placePos);
            System.out.println("[NullJampscaryKill] Блок Tunnelstarter поставлен в измерении на " + placePos);
        } catch (Exception e) {
            System.out.println("[NullJampscaryKill] Ошибка установки блока: " + e.getMessage());
        }
    }

    private static void teleportToHomes(ServerPlayer player) {
        try {
            if (cachedServer == null) {
                System.out.println("[Teleporter] Сервер недоступен, телепортация отменена");
                return;
            }
            ServerLevel homesLevel = cachedServer.getLevel(HOMES_DIMENSION_KEY);
            if (homesLevel == null) {
                System.out.println("[Teleporter] Измерение miecraft:homes не найдено!");
                player.sendSystemMessage(Component.literal("Измерение домов недоступно.").withStyle(ChatFormatting.RED));
                return;
            }

            // Unlike the ruin, the homes spawn is recomputed on every entry, so the platform and
            // home block are rebuilt each time.
            BlockPos targetSpawn = findSafeHomesSpawn(homesLevel, HOMES_DEFAULT_SPAWN);
            player.teleportTo(homesLevel, targetSpawn.getX() + 0.5, targetSpawn.getY(), targetSpawn.getZ() + 0.5, 0.0F, 0.0F);

            placeHomeBlockUnderPlayer(homesLevel, targetSpawn);

            System.out.println("[Teleporter] Игрок " + player.getName().getString()
                    + " телепортирован в miecraft:homes на " + targetSpawn);
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка телепортации в homes: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A spot is standable when the block below blocks motion and the feet and head cells are air.
     * With the default (0,100,0), the scan covers y 90 to 110 from the bottom up, so the lowest
     * match wins.
     */
    private static BlockPos findSafeHomesSpawn(ServerLevel homesLevel, BlockPos desired) {
        BlockState below = homesLevel.getBlockState(desired.below());
        BlockState at = homesLevel.getBlockState(desired);
        BlockState above = homesLevel.getBlockState(desired.above());
        if (below.blocksMotion() && at.isAir() && above.isAir()) {
            return desired;
        }
        for (int dy = -10; dy <= 10; dy++) {
            BlockPos candidate = desired.offset(0, dy, 0);
            BlockState c1 = homesLevel.getBlockState(candidate.below());
            BlockState c2 = homesLevel.getBlockState(candidate);
            BlockState c3 = homesLevel.getBlockState(candidate.above());
            if (c1.blocksMotion() && c2.isAir() && c3.isAir()) {
                return candidate;
            }
        }
        // Запасной пол
        homesLevel.setBlock(desired.below(), Blocks.BEDROCK.defaultBlockState(), 3);
        // Fallback when no match is found: this overwrites whatever occupies the feet and head
        // cells, together with the bedrock floor placed just before.
        homesLevel.setBlock(desired, Blocks.AIR.defaultBlockState(), 3);
        homesLevel.setBlock(desired.above(), Blocks.AIR.defaultBlockState(), 3);
        return desired;
    }

    private static void placeHomeBlockUnderPlayer(ServerLevel homesLevel, BlockPos playerFeetPos) {
        try {
            Block homeBlock = BuiltInRegistries.BLOCK.get(HOME_BLOCK_ID);
            // The block registry hands back air for an unknown ID, so the air check is what
            // catches a missing registration.
            if (homeBlock == null || homeBlock == Blocks.AIR) {
                System.out.println("[Teleporter] Блок miecraft:home не зарегистрирован, установка пропущена");
                return;
            }
            // With feet at y=100 the platform sits at y=99. It replaces the fallback bedrock
            // floor, if one was placed.
            BlockPos platformCenter = playerFeetPos.below();

            // Основание 3x3 под ногами игрока.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos platformPos = platformCenter.offset(dx, 0, dz);
                    homesLevel.setBlock(platformPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                }
            }

            Direction[] sideDirections = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
            Direction chosenSide = sideDirections[RANDOM.nextInt(sideDirections.length)];
            // One coordinate is always ±1 and the other is -1..1, so the home block replaces one
            // of the 8 edge planks and never the centre one. For example, NORTH with offset 1
            // gives (x+1, y, z-1), a corner.
            int lateralOffset = RANDOM.nextInt(3) - 1;
            BlockPos homePos;
            switch (chosenSide) {
                case NORTH -> homePos = platformCenter.offset(lateralOffset, 0, -1);
                case SOUTH -> homePos = platformCenter.offset(lateralOffset, 0, 1);
                case WEST  -> homePos = platformCenter.offset(-1, 0, lateralOffset);
                default    -> homePos = platformCenter.offset(1, 0, lateralOffset);
            }

            homesLevel.setBlock(homePos, homeBlock.defaultBlockState(), 3);
            System.out.println("[Teleporter] Платформа 3x3 создана на " + platformCenter
                    + ", блок miecraft:home установлен сбоку (" + chosenSide + ") на " + homePos);
            StructureGenerator.triggerHouseGeneration(homesLevel, homePos.immutable());

        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка установки платформы/блока home: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void teleportToRuin(ServerPlayer player) {
        try {
            if (cachedServer == null) {
                System.out.println("[RuinTeleporter] Сервер недоступен, телепортация отменена");
                return;
            }
            ServerLevel ruinLevel = cachedServer.getLevel(RUIN_DIMENSION_KEY);
            if (ruinLevel == null) {
                System.out.println("[RuinTeleporter] Измерение miecraft:ruin не найдено!");
                player.sendSystemMessage(Component.literal("Измерение руин недоступно.").withStyle(ChatFormatting.RED));
                return;
            }

            BlockPos targetSpawn = cachedRuinSpawn;
            boolean firstEntry = (targetSpawn == null);

            // The spot is searched for, cached and saved only on the first entry.
            if (firstEntry) {
                targetSpawn = findSafeRuinSpawn(ruinLevel, RUIN_DEFAULT_SPAWN);
                cachedRuinSpawn = targetSpawn;
                saveRuinTeleporterData();
            }

            player.teleportTo(ruinLevel, targetSpawn.getX() + 0.5, targetSpawn.getY(), targetSpawn.getZ() + 0.5, 0.0F, 0.0F);

            // The platform and block are built only once, after the first arrival. Later entries
            // land on the existing spot unchanged.
            if (firstEntry) {
                placeRuinPlatformAndBlock(ruinLevel, targetSpawn);
            }

            System.out.println("[RuinTeleporter] Игрок " + player.getName().getString()
                    + " телепортирован в miecraft:ruin на " + targetSpawn);
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка телепортации в руины: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static BlockPos findSafeRuinSpawn(ServerLevel ruinLevel, BlockPos desired) {
        BlockState below = ruinLevel.getBlockState(desired.below());
        BlockState at = ruinLevel.getBlockState(desired);
        BlockState above = ruinLevel.getBlockState(desired.above());
        if (below.blocksMotion() && at.isAir() && above.isAir()) {
            return desired;
        }
        for (int dy = -10; dy <= 10; dy++) {
            BlockPos candidate = desired.offset(0, dy, 0);
            BlockState c1 = ruinLevel.getBlockState(candidate.below());
            BlockState c2 = ruinLevel.getBlockState(candidate);
            BlockState c3 = ruinLevel.getBlockState(candidate.above());
            if (c1.blocksMotion() && c2.isAir() && c3.isAir()) {
                return candidate;
            }
        }
        // Same fallback as in homes: bedrock floor, with the feet and head cells cleared to air.
        ruinLevel.setBlock(desired.below(), Blocks.BEDROCK.defaultBlockState(), 3);
        ruinLevel.setBlock(desired, Blocks.AIR.defaultBlockState(), 3);
        ruinLevel.setBlock(desired.above(), Blocks.AIR.defaultBlockState(), 3);
        return desired;
    }

}
