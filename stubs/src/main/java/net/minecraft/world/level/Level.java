// Stand-in for Minecraft's Level: only what this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Blocks kept in a map over flat layers that start at the bottom of the world. The map is safe for
 * the mod's worker threads to write.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    private final ResourceKey<Level> dimension;
    private final BlockState[] layers;
    protected final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, BlockState[] layers) {
        this.dimension = dimension;
        this.layers = layers;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getMaxBuildHeight() {
        return MAX_Y;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    /** What the flat layers hold at this height. */
    public BlockState generated(int y) {
        int i = y - MIN_Y;
        return i >= 0 && i < layers.length ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generated(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(pos, entityBlock.newBlockEntity(pos, state));
            } else {
                blockEntities.remove(pos);
            }
        }
        return old != state;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Clients would redraw the block; the host has no client world to update. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** WORLD_SURFACE: one above the topmost non-air block of the column, or the bottom of the world if it has none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public abstract List<? extends Player> players();

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    /** Heard by every player of this level but except within 16 blocks, or 16 times the volume when louder than 1. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(volume, 1.0F);
        for (Player p : players()) {
            if (p != except && p.distanceToSqr(x, y, z) < range * range) {
                System.out.println("[sound " + p.getGameProfile().getName() + "] " + sound.getLocation());
            }
        }
    }

    /** The blocks set over the generated layers, for the host to save. */
    public Map<BlockPos, BlockState> changedBlocks() {
        return blocks;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public enum ExplosionInteraction {
        BLOCK
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.SERVER;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Removes every block but bedrock within the radius, printed as "[explosion] x y z radius". */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        System.out.println("[explosion] " + BlockPos.containing(x, y, z).toShortString() + " " + radius);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !getBlockState(pos).isAir()
                            && !getBlockState(pos).is(Blocks.BEDROCK) && !isOutsideBuildHeight(pos)) {
                        removeBlock(pos, false);
                    }
                }
            }
        }
    }

    /** Walks the ray in tenths of a block: BLOCK at the first block that stops movement, else MISS. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 step = context.getTo().subtract(from);
        int steps = (int) Math.ceil(step.length() * 10);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = steps == 0 ? from : from.add(step.x * i / steps, step.y * i / steps, step.z * i / steps);
            if (getBlockState(BlockPos.containing(p.x, p.y, p.z)).blocksMotion()) {
                return new BlockHitResult(HitResult.Type.BLOCK);
            }
        }
        return new BlockHitResult(HitResult.Type.MISS);
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
