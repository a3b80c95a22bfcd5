// Stand-in for Minecraft: net.minecraft.world.level.block.Blocks, written from the addon's callers.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The vanilla blocks the addon names, as real blocks registered in BuiltInRegistries.BLOCK under
 * their vanilla ids, with vanilla-like strengths.
 */
public class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block GRANITE = register("granite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_GRANITE = register("polished_granite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DIORITE = register("diorite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_DIORITE = register("polished_diorite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block ANDESITE = register("andesite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * A plain Block here, without the snowy state and spreading of the game's grass block.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block PODZOL = register("podzol", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block JUNGLE_PLANKS = register("jungle_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block ACACIA_PLANKS = register("acacia_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable().isValidSpawn((_, _, _, _) -> false));
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.POPPED).noLootTable().liquid());
    public static final Block LAVA = register("lava", properties -> new LiquidBlock(Fluids.LAVA, properties), BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().randomTicks().strength(100.0F).lightLevel(_ -> 15).pushReaction(PushReaction.POPPED).noLootTable().liquid());
    public static final Block SAND = register("sand", Blocks::falling, BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    public static final Block RED_SAND = register("red_sand", Blocks::falling, BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", Blocks::falling, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * A plain Block, not the game's experience-dropping ore, so breaking it gives no experience;
     * the same holds for the diamond and emerald ores below.
     */
    public static final Block COAL_ORE = register("coal_ore", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    public static final Block OAK_WOOD = register("oak_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_WOOD = register("spruce_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BIRCH_WOOD = register("birch_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block JUNGLE_WOOD = register("jungle_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block ACACIA_WOOD = register("acacia_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DARK_OAK_WOOD = register("dark_oak_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SANDSTONE = register("sandstone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(0.8F, 0.8F));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(0.8F, 0.8F));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(0.8F, 0.8F));
    /**
     * A plain Block with no states, where the game's note block carries instrument, note and
     * powered properties.
     */
    public static final Block NOTE_BLOCK = register("note_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(0.8F).ignitedByLava());
    public static final Block BOOKSHELF = register("bookshelf", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block TNT = register("tnt", TntBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS).ignitedByLava().isRedstoneConductor((_, _, _) -> false));
    public static final Block FIRE = register("fire", FireBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak().lightLevel(_ -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED).noLootTable());
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    /**
     * A plain Block, so using it opens no crafting menu, unlike the game's.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * A plain Block without the moisture state and trampling of the game's farmland.
     */
    public static final Block FARMLAND = register("farmland", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block OAK_DOOR = register("oak_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    /**
     * This and the other wooden doors reuse the oak block set type, where the game gives each wood
     * its own.
     */
    public static final Block SPRUCE_DOOR = register("spruce_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block BIRCH_DOOR = register("birch_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block JUNGLE_DOOR = register("jungle_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block ACACIA_DOOR = register("acacia_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    /**
     * A plain Block, without the facing and waterlogged states and thin shape of the game's
     * ladder.
     */
    public static final Block LADDER = register("ladder", Block::new, BlockBehaviour.Properties.of().forceSolidOff().strength(0.4F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.POPPED));
    public static final Block IRON_DOOR = register("iron_door", properties -> new DoorBlock(BlockSetType.IRON, properties), BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F).noOcclusion().pushReaction(PushReaction.POPPED));
    /**
     * A plain Block, so it has no lit state and gives no redstone signal, and its light stays at
     * 7.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch", Block::new, BlockBehaviour.Properties.of().noCollision().instabreak().lightLevel(_ -> 7).sound(SoundType.WOOD).pushReaction(PushReaction.POPPED));
    public static final Block SNOW = register("snow", Blocks::snowLayer, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).replaceable().forceSolidOff().randomTicks().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW).pushReaction(PushReaction.POPPED));
    /**
     * No 0.98 friction is set, unlike the game's ice, and it is a plain Block without the game's
     * melting.
     */
    public static final Block ICE = register("ice", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.ICE).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW));
    public static final Block CLAY = register("clay", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * A plain Block without the age state, growth and support check of the game's sugar cane.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.POPPED));
    /**
     * A plain Block, so it takes no records, unlike the game's jukebox.
     */
    public static final Block JUKEBOX = register("jukebox", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(2.0F, 6.0F).ignitedByLava());
    /**
     * A plain Block with no axis state and no travel between dimensions, unlike the game's portal.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", Block::new, BlockBehaviour.Properties.of().noCollision().randomTicks().strength(-1.0F).sound(SoundType.GLASS).lightLevel(_ -> 11).pushReaction(PushReaction.IMMOVEABLE).noLootTable());
    /**
     * A plain Block without the bites state or eating of the game's cake.
     */
    public static final Block CAKE = register("cake", Block::new, BlockBehaviour.Properties.of().forceSolidOn().strength(0.5F).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED));
    /**
     * These three are plain Blocks, without the six face states of the game's huge mushroom
     * blocks.
     */
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.2F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(0.2F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * A plain Block that does not spread, unlike the game's mycelium, which the game also maps
     * purple rather than cyan.
     */
    public static final Block MYCELIUM = register("mycelium", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block END_PORTAL = register("end_portal", EndPortalBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.NONE).noCollision().lightLevel(_ -> 15).strength(-1.0F, 3600000.0F).noLootTable().pushReaction(PushReaction.IMMOVEABLE));
    public static final Block EMERALD_ORE = register("emerald_ore", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Blocks::powered, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor((_, _, _) -> false));
    public static final Block TERRACOTTA = register("terracotta", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).requiresCorrectToolForDrops().strength(1.25F, 4.2F));
    /**
     * The slabs are plain full Blocks with no type or waterlogged state, unlike the game's slabs,
     * so they can't be bottom, top or double.
     */
    public static final Block OAK_SLAB = register("oak_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_SLAB = register("spruce_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BIRCH_SLAB = register("birch_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block JUNGLE_SLAB = register("jungle_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block ACACIA_SLAB = register("acacia_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_ORANGE).requiresCorrectToolForDrops().strength(0.8F, 0.8F));
    public static final Block BARRIER = register("barrier", BarrierBlock::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600010.0F).noLootTable().noOcclusion().isValidSpawn((_, _, _, _) -> false));
    public static final Block STRUCTURE_VOID = register("structure_void", StructureVoidBlock::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().pushReaction(PushReaction.POPPED));
    public static final Block VOID_AIR = register("void_air", AirBlock::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());

    static {
        FireBlock fire = (FireBlock) FIRE;
        for (Block planks : new Block[] {OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS,
                OAK_SLAB, SPRUCE_SLAB, BIRCH_SLAB, JUNGLE_SLAB, ACACIA_SLAB, DARK_OAK_SLAB})
            fire.setFlammable(planks, 5, 20);
        for (Block wood : new Block[] {OAK_WOOD, SPRUCE_WOOD, BIRCH_WOOD, JUNGLE_WOOD, ACACIA_WOOD, DARK_OAK_WOOD})
            fire.setFlammable(wood, 5, 5);
        fire.setFlammable(BOOKSHELF, 30, 20);
        fire.setFlammable(TNT, 15, 100);
    }

    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** The redstone block: a signal source giving 15 to every side (weak only, as vanilla's PoweredBlock). */
    private static Block powered(BlockBehaviour.Properties properties) {
        return new Block(properties) {
            @Override
            protected boolean isSignalSource(BlockState state) {
                return true;
            }

            @Override
            protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
                return 15;
            }
        };
    }

    /** Sand and gravel. */
    private static Block falling(BlockBehaviour.Properties properties) {
        // An anonymous falling block whose codec gives back this same instance; the game's sand
        // and gravel also carry a dust colour.
        return new FallingBlock(properties) {
            @Override
            protected MapCodec<FallingBlock> codec() {
                return MapCodec.unit(this);
            }
        };
    }

    /** Snow layers: LAYERS 1..8. */
    private static Block snowLayer(BlockBehaviour.Properties properties) {
        // Only the LAYERS property: no per-layer shapes, survival check or melting as in the
        // game's snow layer.
        return new Block(properties) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(BlockStateProperties.LAYERS);
            }
        };
    }
}
