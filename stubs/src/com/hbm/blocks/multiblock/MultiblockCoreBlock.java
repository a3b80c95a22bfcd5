// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockCoreBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.NtmCapabilities;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.inventory.BlockMenus;
import com.hbm.platform.Caps;
import com.hbm.util.ChunkUtil;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The core block of a multiblock machine: it holds the block entity and the facing; its cells
 * (from the block's layout, see {@link MultiblockLayouts}) are placed around it and recorded to it
 * in {@link MultiblockSurface}. Removing the core or a cell tears the structure down, unless
 * inside {@link #withoutTeardown}.
 */
public abstract class MultiblockCoreBlock extends Block implements EntityBlock, BlockEntityLifecycle, SectionGeometryProvider {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private static final ThreadLocal<int[]> NO_TEARDOWN = ThreadLocal.withInitial(() -> new int[1]);

    private MultiblockLayout.@Nullable CellGeometry layout;
    private final Map<Direction, MultiblockFootprint.Layout> footprints = new EnumMap<>(Direction.class);
    private final Map<Integer, VoxelShape> coreShapes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Where a player's placement puts the core, and which way it faces. */
    public record PlacementTarget(BlockPos core, Direction facing) {
    }

    public MultiblockCoreBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The core's block entity; a structure without one has none. */
    public net.minecraft.world.level.block.entity.@Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    public static Direction coreFacing(BlockState state) {
        return state.getValue(FACING);
    }

    // ----- layout -----

    private MultiblockLayout.CellGeometry layout() {
        if (layout == null) {
            layout = MultiblockLayouts.layoutOf(BuiltInRegistries.BLOCK.getKey(this));
            MultiblockCellShapes.install(this, layout);
        }
        return layout;
    }

    /** The structure's cells for the facing (offsets from the core). */
    public MultiblockFootprint.Layout footprint(Direction facing) {
        return footprints.computeIfAbsent(facing, f -> {
            MultiblockLayout.CellGeometry cells = layout();
            BlockState[] states = new BlockState[cells.offsets().length];
            for (int i = 0; i < states.length; i++) {
                BlockPos offset = BlockPos.of(cells.offsets()[i]);
                states[i] = cellStateFor(offset.getX(), offset.getY(), offset.getZ(), f, MultiblockCellShapes.shapeAt(this, cells.offsets()[i]));
            }
            return new MultiblockFootprint.Layout(cells.offsets(), states).rotated(f);
        });
    }

    /**
     * Whether the face {@code side} of the member at offset (dx, dy, dz) from a core facing
     * {@code facing} is open for the role: the block offers the role and the face is a passive face of
     * the plane.
     */
    public boolean isOpenAt(Direction facing, int dx, int dy, int dz, Direction side, int passivePlane, NtmCapabilities.CapRole role) {
        if (this instanceof CapabilityBlock capabilities && !capabilities.caps().offers(role)) return false;
        return isPassiveOnlyOpenAt(facing, dx, dy, dz, side, passivePlane);
    }

    /**
     * Whether the face is a passive face of the plane (1 power, 2 fluid): on the outside of the
     * structure. Every member of the stand-in's structures is plain, so every outer face of a member
     * serves every plane.
     */
    public boolean isPassiveOnlyOpenAt(Direction facing, int dx, int dy, int dz, Direction side, int passivePlane) {
        if (passivePlane != 1 && passivePlane != 2) return false;
        return isMember(facing, dx, dy, dz)
                && !isMember(facing, dx + side.getStepX(), dy + side.getStepY(), dz + side.getStepZ());
    }

    /** Whether the offset is the core or one of its cells. */
    private boolean isMember(Direction facing, int dx, int dy, int dz) {
        return (dx == 0 && dy == 0 && dz == 0) || footprint(facing).contains(dx, dy, dz);
    }

    /** The state of the cell at the (north-facing) offset; null leaves the position as it is. */
    protected @Nullable BlockState cellStateFor(int x, int y, int z, Direction facing, int shape) {
        return null;
    }

    /** Whether cells of this structure are shared cell blocks (of any core). */
    public boolean usesSharedCells() {
        return false;
    }

    /** Whether the state is one of this structure's own cells. */
    public boolean isCellState(BlockState state) {
        return false;
    }

    // ----- placement -----

    public PlacementTarget playerPlacement(BlockPos clicked, @Nullable Direction face, Player player) {
        return new PlacementTarget(clicked, player.getDirection().getOpposite());
    }

    /** Whether every cell position is free for a core at {@code core}. */
    public boolean placementClear(Level level, BlockPos core, Direction facing) {
        boolean[] clear = {true};
        footprint(facing).visit(core, cell -> {
            BlockState present = ChunkUtil.blockStateIfLoaded(level, cell);
            if (present == null || !present.canBeReplaced()) clear[0] = false;
        });
        return clear[0];
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Player player = context.getPlayer();
        Direction facing = player == null ? context.getHorizontalDirection().getOpposite()
                : playerPlacement(context.getClickedPos(), context.getClickedFace(), player).facing();
        if (!placementClear(context.getLevel(), context.getClickedPos(), facing)) return null;
        return defaultBlockState().setValue(FACING, facing);
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        // A folded cell (a cell state of this block) is placed by its core's fillSpace and fills nothing itself.
        if (level instanceof ServerLevel server && !old.is(this) && !isCellState(state)) fillSpace(server, pos, state.getValue(FACING));
    }

    /** Places the core facing the direction with its cells: the whole assembled structure. */
    public void placeAssembled(ServerLevel level, BlockPos core, Direction facing) {
        level.setBlock(core, defaultBlockState().setValue(FACING, facing), Block.UPDATE_ALL);
        if (MultiblockSurface.cellsOf(level, core.asLong()).length == 0) fillSpace(level, core, facing);
    }

    /** Places the structure's cells around the core and records them to it. */
    public void fillSpace(ServerLevel level, BlockPos core, Direction facing) {
        MultiblockFootprint.Layout footprint = footprint(facing);
        for (int i = 0; i < footprint.offsets.length; i++) {
            BlockPos cell = core.offset(BlockPos.of(footprint.offsets[i]));
            MultiblockSurface.record(level, cell.asLong(), core.asLong());
            BlockState cellState = footprint.states[i];
            if (cellState != null && level.getBlockState(cell).canBeReplaced()) level.setBlock(cell, cellState, Block.UPDATE_ALL);
        }
    }

    // ----- removal -----

    /** Runs the action with structure teardown off: removing cores and cells then removes nothing else. */
    public static void withoutTeardown(Runnable action) {
        int[] depth = NO_TEARDOWN.get();
        depth[0]++;
        try {
            action.run();
        } finally {
            depth[0]--;
        }
    }

    private static boolean tearingDown() {
        return NO_TEARDOWN.get()[0] == 0;
    }

    /** The core's structure was removed at {@code pos}. */
    protected void removedAt(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        removedAt(state, level, pos, moving);
        long[] cells = MultiblockSurface.cellsOf(level, pos.asLong());
        for (long cell : cells) MultiblockSurface.forget(level, cell);
        if (!tearingDown()) return;
        for (long packed : cells) {
            BlockPos cell = BlockPos.of(packed);
            if (MultiblockSurface.isFoldedCell(level.getBlockState(cell))) level.removeBlock(cell, false);
        }
    }

    /** A folded cell of this structure (a cell state of the core's own block) was removed: the structure goes with it. */
    protected void foldedCellRemoved(ServerLevel level, BlockPos cell, boolean moving) {
        cellRemoved(level, cell);
    }

    /** A cell went away: its structure (a core's, or a door's) goes with it. */
    static void cellRemoved(ServerLevel level, BlockPos cell) {
        long core = MultiblockSurface.forget(level, cell.asLong());
        if (!MultiblockSurface.hasCore(core) || !tearingDown()) return;
        BlockPos corePos = BlockPos.of(core);
        if (level.getBlockState(corePos).getBlock() instanceof EntityBlock) level.destroyBlock(corePos, true);
    }

    // ----- use -----

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return useAtCore(state, level, pos, player, hit);
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return useItemOnAtCore(stack, state, level, pos, player, hand, hit);
    }

    /** Using the structure with an empty hand: opens the core's menu. */
    protected InteractionResult useAtCore(BlockState state, Level level, BlockPos core, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(core) instanceof MenuProvider menu)) return InteractionResult.PASS;
        if (!level.isClientSide()) BlockMenus.open(player, menu);
        return InteractionResult.SUCCESS;
    }

    /** Opens the core's menu for the player (server side). */
    protected void openCoreMenu(Player player, BlockPos core, MenuProvider menu) {
        BlockMenus.open(player, menu);
    }

    protected InteractionResult useItemOnAtCore(ItemStack stack, BlockState state, Level level, BlockPos core, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    // ----- neighbours, shapes, comparators -----

    /** Whether a change next to the core or a cell reaches {@link #cellNeighborChanged}. */
    public boolean wantsNeighborUpdates() {
        return false;
    }

    public void cellNeighborChanged(ServerLevel level, BlockPos core, BlockPos cell) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, @Nullable Orientation orientation, boolean moving) {
        super.neighborChanged(state, level, pos, neighbor, orientation, moving);
        if (level instanceof ServerLevel server && wantsNeighborUpdates()) cellNeighborChanged(server, pos, pos);
    }

    /** Tells the cell's neighbours (and capability users) that it changed. */
    public static void notifyCell(ServerLevel level, BlockPos cell) {
        level.updateNeighborsAt(cell, level.getBlockState(cell).getBlock());
    }

    /** The structure's capabilities changed: every member drops its cached capabilities and tells its neighbours. */
    public void invalidateCellCaps(ServerLevel level, BlockPos core, Direction facing) {
        Caps.invalidateCaps(level, core);
        notifyCell(level, core);
        footprint(facing).visit(core, cell -> {
            Caps.invalidateCaps(level, cell);
            notifyCell(level, cell);
        });
    }

    public boolean cellsOpen() {
        return false;
    }

    /** The core block's own geometry: the boxes its layout gives (turned to the facing), else a full block. */
    protected VoxelShape coreShape(Direction facing, boolean open, boolean collision) {
        return coreShapes.computeIfAbsent(facing.get2DDataValue() * 2 + (open ? 1 : 0), key -> {
            List<int[]> boxes = MultiblockLayouts.coreBoxesOf(BuiltInRegistries.BLOCK.getKey(this), open);
            if (boxes == null) return Shapes.block();
            VoxelShape shape = Shapes.empty();
            for (int[] box : boxes) {
                // North-facing sixteenths turned about the block's centre, as the cell offsets are.
                double[] corners = switch (facing) {
                    case SOUTH -> new double[] {16 - box[3], 16 - box[5], 16 - box[0], 16 - box[2]};
                    case WEST -> new double[] {box[2], 16 - box[3], box[5], 16 - box[0]};
                    case EAST -> new double[] {16 - box[5], box[0], 16 - box[2], box[3]};
                    default -> new double[] {box[0], box[2], box[3], box[5]};
                };
                shape = Shapes.or(shape, Block.box(corners[0], box[1], corners[1], corners[2], box[4], corners[3]));
            }
            return shape;
        });
    }

    protected boolean cellsHaveAnalogOutput() {
        return false;
    }

    /** The core's comparator output changed: the blocks around the core are told. */
    public void updateComparatorOutput(ServerLevel level, BlockPos core) {
        level.updateNeighborsAt(core, this);
    }

    protected boolean comparatorCellAt(int dx, int dy, int dz) {
        return false;
    }

    /** The core of the rigid structure the position belongs to, for blocks that move as one. */
    public @Nullable BlockPos rigidStructureCore(Level level, BlockPos pos) {
        return null;
    }

    // ----- lifecycle -----

    public void hbm$blockEntityLoaded(ServerLevel level, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
    }

    public void hbm$blockEntityRemoved(ServerLevel level, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
    }

    /** The chunk holding the block column, if it is loaded and readable now. */
    public static @Nullable LevelChunk readableChunk(ServerLevel level, int x, int z) {
        return ChunkUtil.liveChunkNow(level, ChunkPos.pack(x >> 4, z >> 4));
    }

    /** As {@link #readableChunk(ServerLevel, int, int)}, reusing the hint when it is that chunk. */
    public static @Nullable LevelChunk readableChunk(ServerLevel level, int x, int z, @Nullable LevelChunk hint) {
        if (hint != null && hint.getPos().x() == x >> 4 && hint.getPos().z() == z >> 4) return hint;
        return readableChunk(level, x, z);
    }

    // ----- bulk edits -----

    public boolean bulkCoreRelevant(BlockState state) {
        return true;
    }

    public boolean bulkSnapshotCell(BlockState state) {
        return false;
    }

    /** Saves the structure's cell records into the tag and reports each cell position. */
    public boolean captureBulkCells(ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag, Consumer<BlockPos> cells) {
        long[] recorded = MultiblockSurface.cellsOf(level, pos.asLong());
        if (recorded.length == 0) return false;
        long[] offsets = new long[recorded.length];
        for (int i = 0; i < recorded.length; i++) {
            BlockPos cell = BlockPos.of(recorded[i]);
            cells.accept(cell);
            offsets[i] = cell.subtract(pos).asLong();
        }
        tag.putLongArray("hbmCells", offsets);
        return true;
    }

    /** Records the saved cells again for the core at its (new) position. */
    public void publishBulkCells(ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag) {
        for (long offset : tag.getLongArray("hbmCells").orElse(new long[0]))
            MultiblockSurface.record(level, pos.offset(BlockPos.of(offset)).asLong(), pos.asLong());
    }
}
