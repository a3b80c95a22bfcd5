// Stand-in for Minecraft: net.minecraft.world.level.block.Block, written from the addon's callers.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * A block type. Its states are made once, in the constructor, from the properties that
 * createBlockStateDefinition adds; each state also gets a numeric id in BLOCK_STATE_REGISTRY.
 */
public class Block extends BlockBehaviour implements ItemLike {
    /** Every block state made so far, by numeric id (in the order the blocks were made). */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        synchronized (BLOCK_STATE_REGISTRY) {
            for (BlockState state : stateDefinition.getPossibleStates())
                BLOCK_STATE_REGISTRY.add(state);
        }
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    public static int getId(@Nullable BlockState state) {
        if (state == null)
            return 0;
        int id = BLOCK_STATE_REGISTRY.getId(state);
        return id == -1 ? 0 : id;
    }

    public static BlockState stateById(int id) {
        BlockState state = BLOCK_STATE_REGISTRY.byId(id);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** A codec that writes no fields and reads as a new block made by the constructor from default properties. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> constructor) {
        return MapCodec.unit(() -> constructor.apply(BlockBehaviour.Properties.of()));
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** A box centred on the block's vertical axis, size wide, in sixteenths. */
    public static VoxelShape column(double size, double minY, double maxY) {
        double half = size / 2.0;
        return box(8.0 - half, minY, 8.0 - half, 8.0 + half, maxY, 8.0 + half);
    }

    /** The shapes for the indexes 0..max. */
    public static VoxelShape[] boxes(int max, IntFunction<VoxelShape> shape) {
        VoxelShape[] shapes = new VoxelShape[max + 1];
        for (int i = 0; i <= max; i++)
            shapes[i] = shape.apply(i);
        return shapes;
    }

    /** Whether the shape fills the whole unit cube (its boxes are taken not to overlap). */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty())
            return false;
        double volume = 0;
        for (AABB box : shape.toAabbs()) {
            double x = Math.min(box.maxX, 1) - Math.max(box.minX, 0);
            double y = Math.min(box.maxY, 1) - Math.max(box.minY, 0);
            double z = Math.min(box.maxZ, 1) - Math.max(box.minZ, 0);
            if (x > 0 && y > 0 && z > 0)
                volume += x * y * z;
        }
        // Adds clipped box volumes and accepts within 1e-7 in this stub; the game instead compares
        // the shape with a full block exactly.
        return volume >= 1.0 - 1.0E-7;
    }

    /** Whether the shape's boxes that touch the given face cover that whole face. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        if (shape.isEmpty())
            return false;
        double area = 0;
        for (AABB box : shape.toAabbs()) {
            double a;
            double b;
            boolean touches;
            switch (face) {
                case DOWN, UP -> {
                    touches = face == Direction.UP ? box.maxY >= 1 - 1.0E-7 : box.minY <= 1.0E-7;
                    a = Math.min(box.maxX, 1) - Math.max(box.minX, 0);
                    b = Math.min(box.maxZ, 1) - Math.max(box.minZ, 0);
                }
                case NORTH, SOUTH -> {
                    touches = face == Direction.SOUTH ? box.maxZ >= 1 - 1.0E-7 : box.minZ <= 1.0E-7;
                    a = Math.min(box.maxX, 1) - Math.max(box.minX, 0);
                    b = Math.min(box.maxY, 1) - Math.max(box.minY, 0);
                }
                default -> {
                    touches = face == Direction.EAST ? box.maxX >= 1 - 1.0E-7 : box.minX <= 1.0E-7;
                    a = Math.min(box.maxY, 1) - Math.max(box.minY, 0);
                    b = Math.min(box.maxZ, 1) - Math.max(box.minZ, 0);
                }
            }
            if (touches && a > 0 && b > 0)
                area += a * b;
        }
        // Sums the areas of boxes touching the face; the game takes the shape's slice at that face
        // and tests it exactly.
        return area >= 1.0 - 1.0E-7;
    }

    /** The items the state drops when broken here with the tool by the entity. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // Only the tool and block entity reach the loot here; the game also passes the block's
        // centre as origin and the breaking entity, so pos and entity go unused.
        LootParams.Builder params = new LootParams.Builder(level)
            .withParameter(LootContextParams.TOOL, tool)
            .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        dropResources(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // Only drops loot; the game also calls the state's spawnAfterBreak, which gives extras
        // such as experience.
        if (level instanceof ServerLevel server)
            for (ItemStack drop : getDrops(state, server, pos, blockEntity, entity, tool))
                popResource(level, pos, drop);
    }

    /** Spawns the stack as an item entity near the middle of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // No check of the block-drops game rule here, unlike the game, which spawns nothing while
        // that rule is off.
        if (level.isClientSide() || stack.isEmpty())
            return;
        RandomSource random = level.getRandom();
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Returns the state with no side effects; the game also spawns break particles and emits a
        // block-destroy game event.
        return state;
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void wasExploded(ServerLevel level, BlockPos pos, Explosion explosion) {
    }

    public boolean dropFromExplosion(Explosion explosion) {
        return true;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    /** "block.namespace.path" from the id the properties were given. */
    public String getDescriptionId() {
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + (id == null ? "unregistered" : id.identifier()) + "}";
    }
}
