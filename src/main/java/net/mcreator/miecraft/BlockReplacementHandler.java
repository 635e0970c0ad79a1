/*
 * Converts blocks near each player into nether-style blocks by random sampling, and offers a
 * one-shot pass that applies every conversion at once around a given entity.
 * processAllReplacements is the entry point. It returns unless Telegramcontrolmod reports phase 2
 * or higher. Otherwise, for each effect whose Telegramcontrolmod flag is set, it advances that
 * effect's counter and, once the interval is reached, runs the matching pass for every player.
 * Each pass picks random positions in a cube around its centre, looks the block up in one of the
 * static sets or maps built at class load, and writes the replacement with setBlock flag 2. The
 * counters and Random instances are static, so their state is shared by all players and levels and
 * persists between calls.
 */
package net.mcreator.miecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * All members are static, so the class is used without an instance, and its counters last as long
 * as the class stays loaded.
 */
public class BlockReplacementHandler {

    /**
     * One counter per effect, counted in calls to processAllReplacements while that effect's flag
     * is set; each resets to 0 only when its pass runs. A counter is left as is while its effect
     * is off, so with interval 20 a counter stopped at 12 fires on the 8th call after the effect
     * is switched back on.
     */
    private static int leafRemovalTickCounter = 0;
    private static int crimsonReplaceTickCounter = 0;
    private static int netherSandTickCounter = 0;
    private static int waterToLavaTickCounter = 0;
    private static int netherOreTickCounter = 0;
    private static int crimsonPlanksTickCounter = 0;
    private static int cobblestoneToBlackstoneTickCounter = 0;
    private static int farmlandToSoulSandTickCounter = 0;

    /**
     * A separate Random per effect, so the draws of one pass never shift the positions another
     * pass picks; each uses the default time-based seed, so positions differ between runs.
     */
    private static final Random LEAF_REMOVAL_RNG = new Random();
    private static final Random CRIMSON_REPLACE_RNG = new Random();
    private static final Random NETHER_SAND_RNG = new Random();
    private static final Random WATER_LAVA_RNG = new Random();
    private static final Random NETHER_ORE_RNG = new Random();
    private static final Random CRIMSON_PLANKS_RNG = new Random();
    private static final Random COBBLESTONE_TO_BLACKSTONE_RNG = new Random();
    private static final Random FARMLAND_TO_SOULSAND_RNG = new Random();
    private static final Random ENTITY_REPLACEMENT_RNG = new Random();

    /**
     * Positions are drawn within 16 blocks of the player on each axis, a 33 × 33 × 33 cube of
     * 35,937 positions; up to 100 leaves are cleared per run, and a run happens every 20 counted
     * calls unless the accelerated phase shortens that to 1.
     */
    private static final int LEAF_REMOVAL_RADIUS = 16;
    private static final int LEAF_REMOVAL_BLOCKS_PER_TICK = 100;
    private static final int LEAF_REMOVAL_TICK_INTERVAL = 20;

    /**
     * The wood pass stops after 50 replacements, half the limit of the other passes, which also
     * halves its attempt cap to 50 × 40 = 2,000.
     */
    private static final int CRIMSON_REPLACE_RADIUS = 16;
    private static final int CRIMSON_REPLACE_BLOCKS_PER_TICK = 50;
    private static final int CRIMSON_REPLACE_TICK_INTERVAL = 20;

    /**
     * Read by both the sand pass and the water-to-lava pass; each of those still keeps its own
     * counter and Random.
     */
    private static final int NETHER_CONVERT_RADIUS = 16;
    private static final int NETHER_CONVERT_BLOCKS_PER_TICK = 100;
    private static final int NETHER_CONVERT_TICK_INTERVAL = 20;

    /**
     * The remaining passes use the same 16 / 100 / 20 settings as separate constants, so changing
     * one pass's constant leaves the others as they are.
     */
    private static final int NETHER_ORE_RADIUS = 16;
    private static final int NETHER_ORE_BLOCKS_PER_TICK = 100;
    private static final int NETHER_ORE_TICK_INTERVAL = 20;

    private static final int CRIMSON_PLANKS_RADIUS = 16;
    private static final int CRIMSON_PLANKS_BLOCKS_PER_TICK = 100;
    private static final int CRIMSON_PLANKS_TICK_INTERVAL = 20;

    private static final int COBBLESTONE_TO_BLACKSTONE_RADIUS = 16;
    private static final int COBBLESTONE_TO_BLACKSTONE_BLOCKS_PER_TICK = 100;
    private static final int COBBLESTONE_TO_BLACKSTONE_TICK_INTERVAL = 20;

    private static final int FARMLAND_TO_SOULSAND_RADIUS = 16;
    private static final int FARMLAND_TO_SOULSAND_BLOCKS_PER_TICK = 100;
    private static final int FARMLAND_TO_SOULSAND_TICK_INTERVAL = 20;

    /**
     * Blocks the leaf pass turns into air. Set.of throws during class initialisation if a block is
     * listed twice, so a duplicate entry here stops the whole class from loading.
     */
    private static final Set<Block> LEAF_BLOCKS = Set.of(
            Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.SPRUCE_LEAVES,
            Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES,
            Blocks.MANGROVE_LEAVES, Blocks.AZALEA_LEAVES, Blocks.FLOWERING_AZALEA_LEAVES,
            Blocks.CHERRY_LEAVES
    );

    /**
     * Logs and wood blocks, stripped or not, for eight wood types; each becomes a crimson stem in
     * its default state, so the original axis is not carried over.
     */
    private static final Set<Block> WOOD_BLOCKS = Set.of(
            Blocks.OAK_LOG, Blocks.OAK_WOOD, Blocks.STRIPPED_OAK_LOG, Blocks.STRIPPED_OAK_WOOD,
            Blocks.BIRCH_LOG, Blocks.BIRCH_WOOD, Blocks.STRIPPED_BIRCH_LOG, Blocks.STRIPPED_BIRCH_WOOD,
            Blocks.SPRUCE_LOG, Blocks.SPRUCE_WOOD, Blocks.STRIPPED_SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_WOOD,
            Blocks.JUNGLE_LOG, Blocks.JUNGLE_WOOD, Blocks.STRIPPED_JUNGLE_LOG, Blocks.STRIPPED_JUNGLE_WOOD,
            Blocks.ACACIA_LOG, Blocks.ACACIA_WOOD, Blocks.STRIPPED_ACACIA_LOG, Blocks.STRIPPED_ACACIA_WOOD,
            Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_WOOD, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.STRIPPED_DARK_OAK_WOOD,
            Blocks.MANGROVE_LOG, Blocks.MANGROVE_WOOD, Blocks.STRIPPED_MANGROVE_LOG, Blocks.STRIPPED_MANGROVE_WOOD,
            Blocks.CHERRY_LOG, Blocks.CHERRY_WOOD, Blocks.STRIPPED_CHERRY_LOG, Blocks.STRIPPED_CHERRY_WOOD
    );

    /**
     * Values are fixed target states, written as they are. Map.of rejects duplicate keys at class
     * initialisation and takes at most ten pairs, so growing this past ten entries needs
     * Map.ofEntries or a HashMap.
     */
    private static final Map<Block, BlockState> NETHER_SAND_MAP = Map.of(
            Blocks.SAND, Blocks.SOUL_SAND.defaultBlockState(),
            Blocks.RED_SAND, Blocks.SOUL_SAND.defaultBlockState(),
            Blocks.GRAVEL, Blocks.SOUL_SOIL.defaultBlockState(),
            Blocks.CLAY, Blocks.SOUL_SAND.defaultBlockState()
    );

    /**
     * Resolves the block registered under the id built from "miecraft" and "lavaa". It falls back
     * to the default state of vanilla lava when the id cannot be built, when the lookup yields
     * null or air, or when the lookup throws. The result is not cached, so each call repeats the
     * registry lookup.
     */
    private static BlockState getLavaaState() {
        try {
            // tryBuild returns null instead of throwing when the namespace or path holds
            // characters an id may not contain.
            ResourceLocation lavaaId = ResourceLocation.tryBuild("miecraft", "lavaa");
            if (lavaaId != null) {
                Block lavaaBlock = BuiltInRegistries.BLOCK.get(lavaaId);
                // The block registry answers an unknown id with its default entry, air, so the
                // comparison with AIR is how a missing block is detected here.
                if (lavaaBlock != null && lavaaBlock != Blocks.AIR) {
                    return lavaaBlock.defaultBlockState();
                }
            }
        } catch (Exception e) {
        }
        // Reached on every failure path, including an exception caught by the empty catch above.
        return Blocks.LAVA.defaultBlockState();
    }

    /**
     * Declared with its initializer before the static block below. Java runs static initializers
     * in source order, so the HashMap exists by the time that block fills it. Unlike the two
     * function maps, every value here is a fixed state.
     */
    private static final Map<Block, BlockState> NETHER_ORE_MAP = new HashMap<>();
    /**
     * Each value is a function of the old state, so shaped blocks such as stairs and doors can
     * carry their facing, half and similar properties into the crimson version. It is assigned
     * exactly once, inside the static block, which is why it can be final without an initializer.
     */
    private static final Map<Block, Function<BlockState, BlockState>> CRIMSON_PLANKS_MAP;

    static {
        // Plain stone, dirt, deepslate, tuff and all sandstone and terracotta forms become full
        // netherrack. Sandstone stairs, slabs and walls lose their shape because the value is a
        // plain block state.
        for (Block b : new Block[] {
            Blocks.STONE, Blocks.ANDESITE, Blocks.DIORITE, Blocks.GRANITE, Blocks.DIRT, Blocks.DEEPSLATE, Blocks.TUFF,
            Blocks.SANDSTONE, Blocks.CHISELED_SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.SMOOTH_SANDSTONE, Blocks.SANDSTONE_STAIRS, Blocks.SANDSTONE_SLAB, Blocks.SANDSTONE_WALL, Blocks.SMOOTH_SANDSTONE_STAIRS, Blocks.SMOOTH_SANDSTONE_SLAB, Blocks.CUT_SANDSTONE_SLAB,
            Blocks.RED_SANDSTONE, Blocks.CHISELED_RED_SANDSTONE, Blocks.CUT_RED_SANDSTONE, Blocks.SMOOTH_RED_SANDSTONE, Blocks.RED_SANDSTONE_STAIRS, Blocks.RED_SANDSTONE_SLAB, Blocks.RED_SANDSTONE_WALL, Blocks.SMOOTH_RED_SANDSTONE_STAIRS, Blocks.SMOOTH_RED_SANDSTONE_SLAB, Blocks.CUT_RED_SANDSTONE_SLAB,
            Blocks.TERRACOTTA, Blocks.WHITE_TERRACOTTA, Blocks.ORANGE_TERRACOTTA, Blocks.MAGENTA_TERRACOTTA, Blocks.LIGHT_BLUE_TERRACOTTA, Blocks.YELLOW_TERRACOTTA, Blocks.LIME_TERRACOTTA, Blocks.PINK_TERRACOTTA, Blocks.GRAY_TERRACOTTA, Blocks.LIGHT_GRAY_TERRACOTTA, Blocks.CYAN_TERRACOTTA, Blocks.PURPLE_TERRACOTTA, Blocks.BLUE_TERRACOTTA, Blocks.BROWN_TERRACOTTA, Blocks.GREEN_TERRACOTTA, Blocks.RED_TERRACOTTA, Blocks.BLACK_TERRACOTTA
        })
            NETHER_ORE_MAP.put(b, Blocks.NETHERRACK.defaultBlockState());
        // Coal, copper and redstone ores, in both stone and deepslate form, become nether quartz
        // ore.
        for (Block b : new Block[] { Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE })
            NETHER_ORE_MAP.put(b, Blocks.NETHER_QUARTZ_ORE.defaultBlockState());
        // Iron and gold ores, stone and deepslate forms, become nether gold ore.
        for (Block b : new Block[] { Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE })
            NETHER_ORE_MAP.put(b, Blocks.NETHER_GOLD_ORE.defaultBlockState());
        // Diamond and emerald ores, stone and deepslate forms, become ancient debris.
        for (Block b : new Block[] { Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE })
            NETHER_ORE_MAP.put(b, Blocks.ANCIENT_DEBRIS.defaultBlockState());
        // Mycelium becomes warped nylium and grass blocks become crimson nylium, in the same pass
        // as the ores.
        NETHER_ORE_MAP.put(Blocks.MYCELIUM, Blocks.WARPED_NYLIUM.defaultBlockState());
        NETHER_ORE_MAP.put(Blocks.GRASS_BLOCK, Blocks.CRIMSON_NYLIUM.defaultBlockState());
        CRIMSON_PLANKS_MAP = new HashMap<>();
        // Full planks have no state worth carrying over, so every listed variant maps to default
        // crimson planks and the incoming state is ignored.
        for (Block block : new Block[] { Blocks.OAK_PLANKS, Blocks.BIRCH_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.JUNGLE_PLANKS, Blocks.ACACIA_PLANKS, Blocks.DARK_OAK_PLANKS, Blocks.MANGROVE_PLANKS, Blocks.CHERRY_PLANKS }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> Blocks.CRIMSON_PLANKS.defaultBlockState());
        }
        // Copies facing, half, shape and waterlogged. getValue throws if the incoming state lacks
        // a property, so each lambda must be registered only for blocks that have every property
        // it reads; all eight stair blocks here share the stair property set.
        for (Block block : new Block[] { Blocks.OAK_STAIRS, Blocks.BIRCH_STAIRS, Blocks.SPRUCE_STAIRS, Blocks.JUNGLE_STAIRS, Blocks.ACACIA_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.MANGROVE_STAIRS, Blocks.CHERRY_STAIRS }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_STAIRS.defaultBlockState();
                return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                               .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                               .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                               .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
            });
        }
        // TYPE keeps top, bottom and double slabs as they were, so a double slab stays double
        // instead of dropping to the default bottom slab.
        for (Block block : new Block[] { Blocks.OAK_SLAB, Blocks.BIRCH_SLAB, Blocks.SPRUCE_SLAB, Blocks.JUNGLE_SLAB, Blocks.ACACIA_SLAB, Blocks.DARK_OAK_SLAB, Blocks.MANGROVE_SLAB, Blocks.CHERRY_SLAB }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_SLAB.defaultBlockState();
                return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                               .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
            });
        }
        // The four connection flags are copied, so the new fence keeps the connections the old one
        // had at the moment of conversion.
        for (Block block : new Block[] { Blocks.OAK_FENCE, Blocks.BIRCH_FENCE, Blocks.SPRUCE_FENCE, Blocks.JUNGLE_FENCE, Blocks.ACACIA_FENCE, Blocks.DARK_OAK_FENCE, Blocks.MANGROVE_FENCE, Blocks.CHERRY_FENCE }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_FENCE.defaultBlockState();
                return newState.setValue(FenceBlock.WATERLOGGED, state.getValue(FenceBlock.WATERLOGGED))
                               .setValue(FenceBlock.NORTH, state.getValue(FenceBlock.NORTH))
                               .setValue(FenceBlock.EAST, state.getValue(FenceBlock.EAST))
                               .setValue(FenceBlock.SOUTH, state.getValue(FenceBlock.SOUTH))
                               .setValue(FenceBlock.WEST, state.getValue(FenceBlock.WEST));
            });
        }
        // IN_WALL is copied along with facing, open and powered, so a gate lowered between walls
        // stays lowered.
        for (Block block : new Block[] { Blocks.OAK_FENCE_GATE, Blocks.BIRCH_FENCE_GATE, Blocks.SPRUCE_FENCE_GATE, Blocks.JUNGLE_FENCE_GATE, Blocks.ACACIA_FENCE_GATE, Blocks.DARK_OAK_FENCE_GATE, Blocks.MANGROVE_FENCE_GATE, Blocks.CHERRY_FENCE_GATE }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_FENCE_GATE.defaultBlockState();
                return newState.setValue(FenceGateBlock.FACING, state.getValue(FenceGateBlock.FACING))
                               .setValue(FenceGateBlock.OPEN, state.getValue(FenceGateBlock.OPEN))
                               .setValue(FenceGateBlock.POWERED, state.getValue(FenceGateBlock.POWERED))
                               .setValue(FenceGateBlock.IN_WALL, state.getValue(FenceGateBlock.IN_WALL));
            });
        }
        // All five door properties are copied, including OPEN and HINGE, so an open door stays
        // open and hinged on the same side.
        for (Block block : new Block[] { Blocks.OAK_DOOR, Blocks.BIRCH_DOOR, Blocks.SPRUCE_DOOR, Blocks.JUNGLE_DOOR, Blocks.ACACIA_DOOR, Blocks.DARK_OAK_DOOR, Blocks.MANGROVE_DOOR, Blocks.CHERRY_DOOR }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_DOOR.defaultBlockState();
                // Each door half is its own position with its own HALF value. The pass that draws
                // one half converts the other half with it.
                return newState.setValue(DoorBlock.FACING, state.getValue(DoorBlock.FACING))
                               .setValue(DoorBlock.OPEN, state.getValue(DoorBlock.OPEN))
                               .setValue(DoorBlock.HINGE, state.getValue(DoorBlock.HINGE))
                               .setValue(DoorBlock.POWERED, state.getValue(DoorBlock.POWERED))
                               .setValue(DoorBlock.HALF, state.getValue(DoorBlock.HALF));
            });
        }
        // Trapdoors keep their facing, top or bottom half, open and powered state, and
        // waterlogging.
        for (Block block : new Block[] { Blocks.OAK_TRAPDOOR, Blocks.BIRCH_TRAPDOOR, Blocks.SPRUCE_TRAPDOOR, Blocks.JUNGLE_TRAPDOOR, Blocks.ACACIA_TRAPDOOR, Blocks.DARK_OAK_TRAPDOOR, Blocks.MANGROVE_TRAPDOOR, Blocks.CHERRY_TRAPDOOR }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_TRAPDOOR.defaultBlockState();
                return newState.setValue(TrapDoorBlock.FACING, state.getValue(TrapDoorBlock.FACING))
                               .setValue(TrapDoorBlock.HALF, state.getValue(TrapDoorBlock.HALF))
                               .setValue(TrapDoorBlock.OPEN, state.getValue(TrapDoorBlock.OPEN))
                               .setValue(TrapDoorBlock.POWERED, state.getValue(TrapDoorBlock.POWERED))
                               .setValue(TrapDoorBlock.WATERLOGGED, state.getValue(TrapDoorBlock.WATERLOGGED));
            });
        }
        // FACE records floor, wall or ceiling mounting and FACING the direction; both are needed
        // to keep a button on the same surface.
        for (Block block : new Block[] { Blocks.OAK_BUTTON, Blocks.BIRCH_BUTTON, Blocks.SPRUCE_BUTTON, Blocks.JUNGLE_BUTTON, Blocks.ACACIA_BUTTON, Blocks.DARK_OAK_BUTTON, Blocks.MANGROVE_BUTTON, Blocks.CHERRY_BUTTON }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_BUTTON.defaultBlockState();
                return newState.setValue(ButtonBlock.FACING, state.getValue(ButtonBlock.FACING))
                               .setValue(ButtonBlock.POWERED, state.getValue(ButtonBlock.POWERED))
                               .setValue(ButtonBlock.FACE, state.getValue(ButtonBlock.FACE));
            });
        }
        // Pressure plates carry only POWERED, which is copied.
        for (Block block : new Block[] { Blocks.OAK_PRESSURE_PLATE, Blocks.BIRCH_PRESSURE_PLATE, Blocks.SPRUCE_PRESSURE_PLATE, Blocks.JUNGLE_PRESSURE_PLATE, Blocks.ACACIA_PRESSURE_PLATE, Blocks.DARK_OAK_PRESSURE_PLATE, Blocks.MANGROVE_PRESSURE_PLATE, Blocks.CHERRY_PRESSURE_PLATE }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_PRESSURE_PLATE.defaultBlockState();
                return newState.setValue(PressurePlateBlock.POWERED, state.getValue(PressurePlateBlock.POWERED));
            });
        }
        // ROTATION_16 holds the 16 standing-sign angles, 0 to 15; copying it keeps the sign turned
        // the same way.
        for (Block block : new Block[] { Blocks.OAK_SIGN, Blocks.BIRCH_SIGN, Blocks.SPRUCE_SIGN, Blocks.JUNGLE_SIGN, Blocks.ACACIA_SIGN, Blocks.DARK_OAK_SIGN, Blocks.MANGROVE_SIGN, Blocks.CHERRY_SIGN }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_SIGN.defaultBlockState();
                return newState.setValue(BlockStateProperties.ROTATION_16, state.getValue(BlockStateProperties.ROTATION_16))
                               .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
            });
        }
        for (Block block : new Block[] { Blocks.OAK_HANGING_SIGN, Blocks.BIRCH_HANGING_SIGN, Blocks.SPRUCE_HANGING_SIGN, Blocks.JUNGLE_HANGING_SIGN, Blocks.ACACIA_HANGING_SIGN, Blocks.DARK_OAK_HANGING_SIGN, Blocks.MANGROVE_HANGING_SIGN, Blocks.CHERRY_HANGING_SIGN }) {
            CRIMSON_PLANKS_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.CRIMSON_HANGING_SIGN.defaultBlockState();
                // Ceiling hanging signs turn in 16 steps, like standing signs, and may hang attached.
                return newState.setValue(BlockStateProperties.ROTATION_16, state.getValue(BlockStateProperties.ROTATION_16))
                               .setValue(BlockStateProperties.ATTACHED, state.getValue(BlockStateProperties.ATTACHED))
                               .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
            });
        }
    }

    /**
     * Maps the cobblestone and stone-brick families to blackstone and polished blackstone, keeping
     * the shape of stairs, slabs and walls. It is filled in its own static block, which runs after
     * the first one because it comes later in the source.
     */
    private static final Map<Block, Function<BlockState, BlockState>> COBBLESTONE_TO_BLACKSTONE_MAP;

    static {
        COBBLESTONE_TO_BLACKSTONE_MAP = new HashMap<>();
        // Cobblestone, mossy or infested, becomes plain blackstone.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.COBBLESTONE, (BlockState state) -> Blocks.BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_COBBLESTONE, (BlockState state) -> Blocks.BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.INFESTED_COBBLESTONE, (BlockState state) -> Blocks.BLACKSTONE.defaultBlockState());
        // Cobblestone stairs and, below, mossy cobblestone stairs become blackstone stairs with
        // the same four stair properties.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.COBBLESTONE_STAIRS, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_STAIRS.defaultBlockState();
            return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                           .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                           .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                           .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_COBBLESTONE_STAIRS, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_STAIRS.defaultBlockState();
            return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                           .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                           .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                           .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
        });
        // Cobblestone slabs of both kinds keep their slab type and waterlogging as blackstone
        // slabs.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.COBBLESTONE_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_COBBLESTONE_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        // Wall sides are WallSide values (none, low or tall) rather than booleans; copying each
        // side plus UP keeps the wall's shape as it was at the moment of conversion.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.COBBLESTONE_WALL, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_WALL.defaultBlockState();
            return newState.setValue(WallBlock.UP, state.getValue(WallBlock.UP))
                           .setValue(WallBlock.NORTH_WALL, state.getValue(WallBlock.NORTH_WALL))
                           .setValue(WallBlock.EAST_WALL, state.getValue(WallBlock.EAST_WALL))
                           .setValue(WallBlock.SOUTH_WALL, state.getValue(WallBlock.SOUTH_WALL))
                           .setValue(WallBlock.WEST_WALL, state.getValue(WallBlock.WEST_WALL))
                           .setValue(WallBlock.WATERLOGGED, state.getValue(WallBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_COBBLESTONE_WALL, (BlockState state) -> {
            BlockState newState = Blocks.BLACKSTONE_WALL.defaultBlockState();
            return newState.setValue(WallBlock.UP, state.getValue(WallBlock.UP))
                           .setValue(WallBlock.NORTH_WALL, state.getValue(WallBlock.NORTH_WALL))
                           .setValue(WallBlock.EAST_WALL, state.getValue(WallBlock.EAST_WALL))
                           .setValue(WallBlock.SOUTH_WALL, state.getValue(WallBlock.SOUTH_WALL))
                           .setValue(WallBlock.WEST_WALL, state.getValue(WallBlock.WEST_WALL))
                           .setValue(WallBlock.WATERLOGGED, state.getValue(WallBlock.WATERLOGGED));
        });
        // Stone bricks in every listed variant go to the polished family, while the cobblestone
        // group above goes to rough blackstone.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_STONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.INFESTED_STONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        // Stone-brick stairs of both kinds become polished blackstone stairs with the same four
        // stair properties.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_BRICK_STAIRS, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState();
            return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                           .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                           .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                           .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_STONE_BRICK_STAIRS, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState();
            return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                           .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                           .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                           .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_BRICK_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_STONE_BRICK_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_BRICK_WALL, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
            return newState.setValue(WallBlock.UP, state.getValue(WallBlock.UP))
                           .setValue(WallBlock.NORTH_WALL, state.getValue(WallBlock.NORTH_WALL))
                           .setValue(WallBlock.EAST_WALL, state.getValue(WallBlock.EAST_WALL))
                           .setValue(WallBlock.SOUTH_WALL, state.getValue(WallBlock.SOUTH_WALL))
                           .setValue(WallBlock.WEST_WALL, state.getValue(WallBlock.WEST_WALL))
                           .setValue(WallBlock.WATERLOGGED, state.getValue(WallBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.MOSSY_STONE_BRICK_WALL, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
            return newState.setValue(WallBlock.UP, state.getValue(WallBlock.UP))
                           .setValue(WallBlock.NORTH_WALL, state.getValue(WallBlock.NORTH_WALL))
                           .setValue(WallBlock.EAST_WALL, state.getValue(WallBlock.EAST_WALL))
                           .setValue(WallBlock.SOUTH_WALL, state.getValue(WallBlock.SOUTH_WALL))
                           .setValue(WallBlock.WEST_WALL, state.getValue(WallBlock.WEST_WALL))
                           .setValue(WallBlock.WATERLOGGED, state.getValue(WallBlock.WATERLOGGED));
        });
        // Infested stone bricks and infested cobblestone were already added above with the same
        // targets. HashMap.put replaces the earlier lambda, so their mapping is unchanged.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.INFESTED_STONE, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.INFESTED_STONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.INFESTED_COBBLESTONE, (BlockState state) -> Blocks.BLACKSTONE.defaultBlockState());
        // The remaining infested brick variants also become polished blackstone.
        for (Block block : new Block[] { Blocks.INFESTED_MOSSY_STONE_BRICKS, Blocks.INFESTED_CRACKED_STONE_BRICKS, Blocks.INFESTED_CHISELED_STONE_BRICKS }) {
            COBBLESTONE_TO_BLACKSTONE_MAP.put(block, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        // Smooth stone, stone slabs, smooth stone slabs and stone stairs go to the polished family
        // as well.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.SMOOTH_STONE, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.SMOOTH_STONE_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_SLAB, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
            return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                           .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
        });
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.STONE_STAIRS, (BlockState state) -> {
            BlockState newState = Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState();
            return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                           .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                           .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                           .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
        });
        // Raw andesite, diorite and granite are also keys of NETHER_ORE_MAP, where they become
        // netherrack. Which result such a block gets depends on which pass reaches it first; in
        // applyReplacementsAroundEntity the ore map is checked first, so there they become
        // netherrack.
        for (Block block : new Block[] { Blocks.ANDESITE, Blocks.POLISHED_ANDESITE, Blocks.DIORITE, Blocks.POLISHED_DIORITE, Blocks.GRANITE, Blocks.POLISHED_GRANITE }) {
            COBBLESTONE_TO_BLACKSTONE_MAP.put(block, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        for (Block block : new Block[] { Blocks.ANDESITE_STAIRS, Blocks.POLISHED_ANDESITE_STAIRS, Blocks.DIORITE_STAIRS, Blocks.POLISHED_DIORITE_STAIRS, Blocks.GRANITE_STAIRS, Blocks.POLISHED_GRANITE_STAIRS }) {
            COBBLESTONE_TO_BLACKSTONE_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState();
                return newState.setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                               .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF))
                               .setValue(StairBlock.SHAPE, state.getValue(StairBlock.SHAPE))
                               .setValue(StairBlock.WATERLOGGED, state.getValue(StairBlock.WATERLOGGED));
            });
        }
        for (Block block : new Block[] { Blocks.ANDESITE_SLAB, Blocks.POLISHED_ANDESITE_SLAB, Blocks.DIORITE_SLAB, Blocks.POLISHED_DIORITE_SLAB, Blocks.GRANITE_SLAB, Blocks.POLISHED_GRANITE_SLAB }) {
            COBBLESTONE_TO_BLACKSTONE_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
                return newState.setValue(SlabBlock.TYPE, state.getValue(SlabBlock.TYPE))
                               .setValue(SlabBlock.WATERLOGGED, state.getValue(SlabBlock.WATERLOGGED));
            });
        }
        // Walls are listed only for the three raw stones.
        for (Block block : new Block[] { Blocks.ANDESITE_WALL, Blocks.DIORITE_WALL, Blocks.GRANITE_WALL }) {
            COBBLESTONE_TO_BLACKSTONE_MAP.put(block, (BlockState state) -> {
                BlockState newState = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
                return newState.setValue(WallBlock.UP, state.getValue(WallBlock.UP))
                               .setValue(WallBlock.NORTH_WALL, state.getValue(WallBlock.NORTH_WALL))
                               .setValue(WallBlock.EAST_WALL, state.getValue(WallBlock.EAST_WALL))
                               .setValue(WallBlock.SOUTH_WALL, state.getValue(WallBlock.SOUTH_WALL))
                               .setValue(WallBlock.WEST_WALL, state.getValue(WallBlock.WEST_WALL))
                               .setValue(WallBlock.WATERLOGGED, state.getValue(WallBlock.WATERLOGGED));
            });
        }
        // No target of this map is itself a key, so a block converted here does not match again
        // when its position is drawn a second time.
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.CRACKED_STONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        COBBLESTONE_TO_BLACKSTONE_MAP.put(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS, (BlockState state) -> Blocks.POLISHED_BLACKSTONE.defaultBlockState());
    }

    /**
     * Drives the timed passes. It returns at once for a null server or while
     * Telegramcontrolmod.isPhase2OrHigher() is false; the counters are not advanced then, so time
     * spent below phase 2 does not count toward any interval. Effects are handled in a fixed order
     * (leaves, wood, sand, water, ores, planks, cobblestone, farmland), and each runs its pass for
     * every player before the next effect starts.
     */
    public static void processAllReplacements(MinecraftServer server) {
        if (server == null) return;
        if (!Telegramcontrolmod.isPhase2OrHigher()) return;
        
        // Фаза 3: обработка каждый тик
        boolean isPhase3Accelerated = Telegramcontrolmod.isPhase3AcceleratedActive();
        // In the accelerated phase every interval becomes 1, so each counter fires on every call.
        // A counter left at, say, 15 from a slower run fires on the first accelerated call and
        // then restarts from 0. The same choice is written inline for the other seven effects.
        int interval = isPhase3Accelerated ? 1 : LEAF_REMOVAL_TICK_INTERVAL;
        
        if (Telegramcontrolmod.leafRemovalActive) {
            // Incremented only while the flag is set. With interval 20 the pass fires on the 20th,
            // 40th and later calls while the flag stays on.
            leafRemovalTickCounter++;
            if (leafRemovalTickCounter >= interval) {
                leafRemovalTickCounter = 0;
                // Each player is processed around their own position in their own level. Two
                // players standing together each get a full run, up to 100 removals apiece.
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyLeafRemovalAroundPlayer(player);
                }
            }
        }
        if (Telegramcontrolmod.crimsonReplaceActive) {
            crimsonReplaceTickCounter++;
            if (crimsonReplaceTickCounter >= (isPhase3Accelerated ? 1 : CRIMSON_REPLACE_TICK_INTERVAL)) {
                crimsonReplaceTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyCrimsonReplaceAroundPlayer(player);
                }
            }
        }
        if (Telegramcontrolmod.netherSandActive) {
            netherSandTickCounter++;
            if (netherSandTickCounter >= (isPhase3Accelerated ? 1 : NETHER_CONVERT_TICK_INTERVAL)) {
                netherSandTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyNetherSandAroundPlayer(player);
                }
            }
        }
        // Uses the sand pass's interval constant but keeps its own counter.
        if (Telegramcontrolmod.waterToLavaActive) {
            waterToLavaTickCounter++;
            if (waterToLavaTickCounter >= (isPhase3Accelerated ? 1 : NETHER_CONVERT_TICK_INTERVAL)) {
                waterToLavaTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyWaterToLavaAroundPlayer(player);
                }
            }
        }
        // Runs before the cobblestone pass in the same call, so a raw andesite, diorite or granite
        // block drawn by both turns into netherrack if the ore pass reaches it first.
        if (Telegramcontrolmod.netherOreReplaceActive) {
            netherOreTickCounter++;
            if (netherOreTickCounter >= (isPhase3Accelerated ? 1 : NETHER_ORE_TICK_INTERVAL)) {
                netherOreTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyNetherOreReplaceAroundPlayer(player);
                }
            }
        }
        if (Telegramcontrolmod.crimsonPlanksReplaceActive) {
            crimsonPlanksTickCounter++;
            if (crimsonPlanksTickCounter >= (isPhase3Accelerated ? 1 : CRIMSON_PLANKS_TICK_INTERVAL)) {
                crimsonPlanksTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyCrimsonPlanksReplaceAroundPlayer(player);
                }
            }
        }
        if (Telegramcontrolmod.cobblestoneToBlackstoneActive) {
            cobblestoneToBlackstoneTickCounter++;
            if (cobblestoneToBlackstoneTickCounter >= (isPhase3Accelerated ? 1 : COBBLESTONE_TO_BLACKSTONE_TICK_INTERVAL)) {
                cobblestoneToBlackstoneTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyCobblestoneToBlackstoneAroundPlayer(player);
                }
            }
        }
        // No effect reads another's counter, so the order above matters only where two maps share
        // a key.
        if (Telegramcontrolmod.farmlandToSoulSandActive) {
            farmlandToSoulSandTickCounter++;
            if (farmlandToSoulSandTickCounter >= (isPhase3Accelerated ? 1 : FARMLAND_TO_SOULSAND_TICK_INTERVAL)) {
                farmlandToSoulSandTickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    applyFarmlandToSoulSandAroundPlayer(player);
                }
            }
        }
    }

    /**
     * Runs every conversion at once around one entity, with no phase check and no per-effect
     * flags: any block found in one of the sets or maps is converted whether or not its effect is
     * switched on. distanceToPlayer only sets the sampling radius. Each call stops after 50
     * conversions or 2,000 attempts.
     */
    public static void applyReplacementsAroundEntity(Entity entity, double distanceToPlayer) {
        // Returns without work for a null or dead entity.
        if (entity == null || !entity.isAlive()) return;
        // The pattern match both limits the method to server levels and binds level for the writes
        // below.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Sampling is centred on the entity's block. The radius below is 5 + (int)min(10, max(0,
        // (15 − d) / 1.5)): d = 6 gives 5 + 6 = 11, d = 1 gives 5 + (int)9.33 = 14, and a NaN
        // distance casts to 0, giving 5.
        BlockPos center = entity.blockPosition();
        
        // Радиус зависит от дистанции до игрока: чем ближе, тем больше радиус (5-15 блоков)
        // Дистанция 15 блоков и больше = радиус 5, дистанция 0 блоков = радиус 15
        int radius = 5 + (int)Math.min(10, Math.max(0, (15.0 - distanceToPlayer) / 1.5));
        radius = Math.min(radius, 15); // Максимум 15 блоков
        radius = Math.max(radius, 5);  // Минимум 5 блоков
        
        // getMaxBuildHeight is one past the top buildable layer, so clamping to maxY − 1 stays
        // within the world; the lower bound minY + 1 leaves the bottom layer minY out of every
        // sample.
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        
        // Количество блоков для трансформации
        int blocksPerCall = 50;
        int replaced = 0;
        int attempts = 0;
        // Forty attempts per wanted conversion gives 50 × 40 = 2,000 reads at most, so a call with
        // nothing convertible nearby still ends.
        int maxAttempts = blocksPerCall * 40;
        
        while (replaced < blocksPerCall && attempts < maxAttempts) {
            attempts++;
            // nextInt(2r + 1) yields 0 to 2r, and subtracting r gives an offset of −r to r; at
            // radius 11 that is 23 values per axis.
            int x = center.getX() + ENTITY_REPLACEMENT_RNG.nextInt(radius * 2 + 1) - radius;
            int z = center.getZ() + ENTITY_REPLACEMENT_RNG.nextInt(radius * 2 + 1) - radius;
            int y = center.getY() + ENTITY_REPLACEMENT_RNG.nextInt(radius * 2 + 1) - radius;
            // y is clamped, not redrawn, so near the floor or ceiling the edge layer collects
            // every draw that falls outside the world.
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState currentState = level.getBlockState(pos);
            Block block = currentState.getBlock();
            boolean replacedBlock = false;
            // The branches are tried in this order and only the first match applies; this decides
            // the result for blocks that are keys of more than one map.
            if (LEAF_BLOCKS.contains(block)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                replacedBlock = true;
            } else if (WOOD_BLOCKS.contains(block)) {
                level.setBlock(pos, Blocks.CRIMSON_STEM.defaultBlockState(), 2);
                replacedBlock = true;
            } else if (NETHER_SAND_MAP.containsKey(block)) {
                level.setBlock(pos, NETHER_SAND_MAP.get(block), 2);
                replacedBlock = true;
            } else if (block == Blocks.WATER || block == Blocks.SEAGRASS || block == Blocks.TALL_SEAGRASS ||
                       block == Blocks.BUBBLE_COLUMN || block == Blocks.KELP || block == Blocks.KELP_PLANT) {
                // Matches any block of type water, source or flowing, as well as seagrass, bubble
                // columns and kelp; the per-player pass accepts only source water. getLavaaState
                // runs again for each match, repeating the registry lookup every time.
                level.setBlock(pos, getLavaaState(), 2);
                replacedBlock = true;
            } else if (NETHER_ORE_MAP.containsKey(block)) {
                // Raw andesite, diorite and granite stop here as netherrack before the blackstone
                // branch is reached.
                level.setBlock(pos, NETHER_ORE_MAP.get(block), 2);
                replacedBlock = true;
            } else if (CRIMSON_PLANKS_MAP.containsKey(block)) {
                Function<BlockState, BlockState> transformer = CRIMSON_PLANKS_MAP.get(block);
                BlockState newState = transformer.apply(currentState);
                level.setBlock(pos, newState, 2);
                // The door's other half is converted too, yet the pair counts as one toward the
                // 50.
                convertOtherDoorHalf(level, pos, currentState, transformer);
                replacedBlock = true;
            } else if (COBBLESTONE_TO_BLACKSTONE_MAP.containsKey(block)) {
                Function<BlockState, BlockState> transformer = COBBLESTONE_TO_BLACKSTONE_MAP.get(block);
                BlockState newState = transformer.apply(currentState);
                // No door is a key of this map, so no partner half needs handling.
                level.setBlock(pos, newState, 2);
                replacedBlock = true;
            } else if (block == Blocks.FARMLAND || block == Blocks.DIRT_PATH) {
                // Farmland and dirt paths both become soul sand.
                level.setBlock(pos, Blocks.SOUL_SAND.defaultBlockState(), 2);
                replacedBlock = true;
            }
            // Only successful conversions count; a miss still uses up an attempt.
            if (replacedBlock) replaced++;
        }
    }

    /**
     * Clears up to 100 leaf blocks around one player. On each of up to 4,000 attempts it reads the
     * block at a random position in the 33-block cube and, if it is one of LEAF_BLOCKS, sets it to
     * air. The other per-player passes repeat this loop with their own set, map and limits.
     */
    private static void applyLeafRemovalAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int clearedCount = 0;
        int attempts = 0;
        // With few leaves in range the loop uses all 4,000 attempts, which bounds the cost per
        // player per run.
        int maxAttempts = LEAF_REMOVAL_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (clearedCount < LEAF_REMOVAL_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            // Offsets run from −16 to 16 on each axis; the same Random supplies x, then z, then y.
            int x = center.getX() + LEAF_REMOVAL_RNG.nextInt(LEAF_REMOVAL_RADIUS * 2 + 1) - LEAF_REMOVAL_RADIUS;
            int z = center.getZ() + LEAF_REMOVAL_RNG.nextInt(LEAF_REMOVAL_RADIUS * 2 + 1) - LEAF_REMOVAL_RADIUS;
            int y = center.getY() + LEAF_REMOVAL_RNG.nextInt(LEAF_REMOVAL_RADIUS * 2 + 1) - LEAF_REMOVAL_RADIUS;
            // Near the world's floor the clamp piles draws onto one layer: a player at minY + 3
            // draws raw y from minY − 13 to minY + 19, and the 15 of 33 values at or below minY +
            // 1 all land on minY + 1.
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = level.getBlockState(pos).getBlock();
            if (LEAF_BLOCKS.contains(block)) {
                // Flag 2 sends the change to clients without flag 1, so no neighbour block update
                // is issued. Air is not in LEAF_BLOCKS, so drawing the same position again cannot
                // count it twice.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                clearedCount++;
            }
        }
    }

    /**
     * Turns blocks of WOOD_BLOCKS into crimson stems using the leaf pass's loop, but stops after
     * 50 replacements or 2,000 attempts.
     */
    private static void applyCrimsonReplaceAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = CRIMSON_REPLACE_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        // The target state is fetched once before the loop and reused for every placement.
        BlockState crimsonStem = Blocks.CRIMSON_STEM.defaultBlockState();
        while (replacedCount < CRIMSON_REPLACE_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + CRIMSON_REPLACE_RNG.nextInt(CRIMSON_REPLACE_RADIUS * 2 + 1) - CRIMSON_REPLACE_RADIUS;
            int z = center.getZ() + CRIMSON_REPLACE_RNG.nextInt(CRIMSON_REPLACE_RADIUS * 2 + 1) - CRIMSON_REPLACE_RADIUS;
            int y = center.getY() + CRIMSON_REPLACE_RNG.nextInt(CRIMSON_REPLACE_RADIUS * 2 + 1) - CRIMSON_REPLACE_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = level.getBlockState(pos).getBlock();
            if (WOOD_BLOCKS.contains(block)) {
                level.setBlock(pos, crimsonStem, 2);
                replacedCount++;
            }
        }
    }

    /**
     * Same loop with NETHER_SAND_MAP: sand, red sand and clay become soul sand, and gravel becomes
     * soul soil.
     */
    private static void applyNetherSandAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = NETHER_CONVERT_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (replacedCount < NETHER_CONVERT_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + NETHER_SAND_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            int z = center.getZ() + NETHER_SAND_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            int y = center.getY() + NETHER_SAND_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = level.getBlockState(pos).getBlock();
            // Map.get returns null for any block that is not a key, which serves as the membership
            // test.
            BlockState target = NETHER_SAND_MAP.get(block);
            if (target != null) {
                level.setBlock(pos, target, 2);
                replacedCount++;
            }
        }
    }

    /**
     * Same loop, converting water sources and underwater plants to the block from getLavaaState.
     */
    private static void applyWaterToLavaAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = NETHER_CONVERT_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        // Resolved once per player run, so the registry lookup is not repeated for each placement.
        BlockState lavaState = getLavaaState();
        while (replacedCount < NETHER_CONVERT_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + WATER_LAVA_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            int z = center.getZ() + WATER_LAVA_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            int y = center.getY() + WATER_LAVA_RNG.nextInt(NETHER_CONVERT_RADIUS * 2 + 1) - NETHER_CONVERT_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            // isSource leaves flowing water alone. A block that holds water only through its
            // waterlogged property is a different block type and fails state.is(Blocks.WATER).
            boolean isPlainWaterSource = state.is(Blocks.WATER) && state.getFluidState().isSource();
            // Seagrass, tall seagrass, bubble columns, kelp and kelp plants are replaced whatever
            // their own state.
            boolean isSeagrassOrBubble = state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS) ||
                                        state.is(Blocks.BUBBLE_COLUMN) || state.is(Blocks.KELP) ||
                                        state.is(Blocks.KELP_PLANT);
            if (isPlainWaterSource || isSeagrassOrBubble) {
                level.setBlock(pos, lavaState, 2);
                replacedCount++;
            }
        }
    }

    /**
     * Same loop with NETHER_ORE_MAP: stones and soils become netherrack, ores become their nether
     * counterparts, and mycelium and grass become nylium.
     */
    private static void applyNetherOreReplaceAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = NETHER_ORE_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (replacedCount < NETHER_ORE_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + NETHER_ORE_RNG.nextInt(NETHER_ORE_RADIUS * 2 + 1) - NETHER_ORE_RADIUS;
            int z = center.getZ() + NETHER_ORE_RNG.nextInt(NETHER_ORE_RADIUS * 2 + 1) - NETHER_ORE_RADIUS;
            int y = center.getY() + NETHER_ORE_RNG.nextInt(NETHER_ORE_RADIUS * 2 + 1) - NETHER_ORE_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = level.getBlockState(pos).getBlock();
            // A null result means the block is not a key and the attempt is a miss.
            BlockState target = NETHER_ORE_MAP.get(block);
            if (target != null) {
                level.setBlock(pos, target, 2);
                replacedCount++;
            }
        }
    }

    /**
     * Same loop with the planks function map, so each wooden block keeps its shape properties as
     * its crimson counterpart.
     */
    private static void applyCrimsonPlanksReplaceAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = CRIMSON_PLANKS_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (replacedCount < CRIMSON_PLANKS_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + CRIMSON_PLANKS_RNG.nextInt(CRIMSON_PLANKS_RADIUS * 2 + 1) - CRIMSON_PLANKS_RADIUS;
            int z = center.getZ() + CRIMSON_PLANKS_RNG.nextInt(CRIMSON_PLANKS_RADIUS * 2 + 1) - CRIMSON_PLANKS_RADIUS;
            int y = center.getY() + CRIMSON_PLANKS_RNG.nextInt(CRIMSON_PLANKS_RADIUS * 2 + 1) - CRIMSON_PLANKS_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState currentState = level.getBlockState(pos);
            Block block = currentState.getBlock();
            // The function is chosen by the block, then applied to the full state to carry its
            // properties over.
            Function<BlockState, BlockState> transformer = CRIMSON_PLANKS_MAP.get(block);
            if (transformer != null) {
                BlockState newState = transformer.apply(currentState);
                level.setBlock(pos, newState, 2);
                // Called after this half is written, so it sees the level as it stands after that
                // write.
                convertOtherDoorHalf(level, pos, currentState, transformer);
                replacedCount++;
            }
        }
    }

    /**
     * A door is two blocks of one kind; converting one half alone would leave two different doors
     * that break each other apart.
     */
    private static void convertOtherDoorHalf(ServerLevel level, BlockPos pos, BlockState half, Function<BlockState, BlockState> transformer) {
        // Returns at once for any non-door block; stairs, slabs and the rest have no partner
        // position.
        if (!(half.getBlock() instanceof DoorBlock)) return;
        // A lower half's partner is the block above, and an upper half's partner is the block
        // below.
        BlockPos otherPos = half.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        // Read fresh from the level, after the first half has already been replaced.
        BlockState other = level.getBlockState(otherPos);
        // Converted only if the partner is still the same door block as the original half, which
        // skips a missing or already changed partner; the same transformer copies that half's own
        // properties, including its HALF.
        if (other.is(half.getBlock())) level.setBlock(otherPos, transformer.apply(other), 2);
    }

    /**
     * Same loop with COBBLESTONE_TO_BLACKSTONE_MAP, applying the chosen function to the full state
     * so stairs, slabs and walls keep their shape.
     */
    private static void applyCobblestoneToBlackstoneAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = COBBLESTONE_TO_BLACKSTONE_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (replacedCount < COBBLESTONE_TO_BLACKSTONE_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + COBBLESTONE_TO_BLACKSTONE_RNG.nextInt(COBBLESTONE_TO_BLACKSTONE_RADIUS * 2 + 1) - COBBLESTONE_TO_BLACKSTONE_RADIUS;
            int z = center.getZ() + COBBLESTONE_TO_BLACKSTONE_RNG.nextInt(COBBLESTONE_TO_BLACKSTONE_RADIUS * 2 + 1) - COBBLESTONE_TO_BLACKSTONE_RADIUS;
            int y = center.getY() + COBBLESTONE_TO_BLACKSTONE_RNG.nextInt(COBBLESTONE_TO_BLACKSTONE_RADIUS * 2 + 1) - COBBLESTONE_TO_BLACKSTONE_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState currentState = level.getBlockState(pos);
            Block block = currentState.getBlock();
            // No door is a key here, so unlike the planks pass no partner half is handled.
            Function<BlockState, BlockState> transformer = COBBLESTONE_TO_BLACKSTONE_MAP.get(block);
            if (transformer != null) {
                BlockState newState = transformer.apply(currentState);
                level.setBlock(pos, newState, 2);
                replacedCount++;
            }
        }
    }

    /**
     * Same loop, turning farmland and dirt paths into soul sand; both sources share one target, so
     * no map is needed.
     */
    private static void applyFarmlandToSoulSandAroundPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int replacedCount = 0;
        int attempts = 0;
        int maxAttempts = FARMLAND_TO_SOULSAND_BLOCKS_PER_TICK * 40;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        while (replacedCount < FARMLAND_TO_SOULSAND_BLOCKS_PER_TICK && attempts < maxAttempts) {
            attempts++;
            int x = center.getX() + FARMLAND_TO_SOULSAND_RNG.nextInt(FARMLAND_TO_SOULSAND_RADIUS * 2 + 1) - FARMLAND_TO_SOULSAND_RADIUS;
            int z = center.getZ() + FARMLAND_TO_SOULSAND_RNG.nextInt(FARMLAND_TO_SOULSAND_RADIUS * 2 + 1) - FARMLAND_TO_SOULSAND_RADIUS;
            int y = center.getY() + FARMLAND_TO_SOULSAND_RNG.nextInt(FARMLAND_TO_SOULSAND_RADIUS * 2 + 1) - FARMLAND_TO_SOULSAND_RADIUS;
            y = Mth.clamp(y, minY + 1, maxY - 1);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = level.getBlockState(pos).getBlock();
            // Soul sand matches neither test, so a converted position cannot be counted again.
            if (block == Blocks.FARMLAND || block == Blocks.DIRT_PATH) {
                level.setBlock(pos, Blocks.SOUL_SAND.defaultBlockState(), 2);
                replacedCount++;
            }
        }
    }
}
