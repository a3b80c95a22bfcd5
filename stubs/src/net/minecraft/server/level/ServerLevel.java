// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel, written from the addon's callers.
package net.minecraft.server.level;

import com.cytavo.blockentity.machine.MeteorDiverterBlockEntity;
import com.cytavo.blockentity.machine.SlopAssembly;
import com.cytavo.blockentity.machine.WelderWetness;
import com.cytavo.blockentity.machine.WindChunkClaims;
import com.cytavo.blockentity.machine.apr.APRAssembly;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyIndex;
import com.cytavo.blockentity.machine.pwr.PWRDebrisCollapses;
import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.blockentity.machine.pwr.PWRLevelAccess;
import com.cytavo.blockentity.network.OrdinaryAntimatter;
import com.cytavo.capability.CellFaces;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.extprop.CursedLevelState;
import com.cytavo.world.CursedCraterAuraLevel;
import com.cytavo.world.gen.sellacity.SellacityRoadMap;
import com.cytavo.world.gen.sellacity.SellacityWorldgenLevel;
import com.hbm.blockentity.TransitionWatch;
import com.hbm.interfaces.injected.TransitionHost;
import com.hbm.uninos.graph.EndpointRegistry;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level. tick() advances time, runs due block ticks, random ticks (3 per 16³ section
 * holding blocks), entity ticks and block entity tickers.
 *
 * The addon's and the host's duck interfaces are declared here; the mixins (MixinServerLevel and
 * the host's own) supply the cytavo$/aura$ bodies at run time, so the ones below only throw.
 */
public class ServerLevel extends Level implements WorldGenLevel, PWRLevelAccess, SellacityWorldgenLevel,
        CursedCraterAuraLevel, CursedLevelState, TransitionHost {
    private static final String MIXIN = "supplied by the addon's MixinServerLevel";

    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final DimensionDataStorage dataStorage;
    private final LongOpenHashSet publishedChunks = new LongOpenHashSet();

    /** A level of the server; the generator (may be null) gives new chunks their biomes. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, RandomState randomState) {
        this(server, dimension, generator, randomState, new net.minecraft.nbt.CompoundTag());
    }

    /** The level opened again over the saved data an earlier one wrote (its getDataStorage().saveAll()). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, RandomState randomState,
                       net.minecraft.nbt.CompoundTag savedData) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.generator = generator;
        this.randomState = randomState;
        // Saved data lives in the given tag rather than in files under the world's data folder, as
        // in Minecraft.
        this.dataStorage = new DimensionDataStorage(server.registryAccess(), savedData);
    }

    @Override
    protected ChunkSource createChunkSource() {
        return new ServerChunkCache(this, generator, randomState);
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return (ServerChunkCache) super.getChunkSource();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The recipes of this level's server. */
    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public long getSeed() {
        return server.getWorldSeed();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return server.getStructureManager();
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public TickRateManager tickRateManager() {
        return server.tickRateManager();
    }

    /** Whether fire may spread at pos: the rule's radius around a player (-1: everywhere, 0: nowhere). */
    public boolean canSpreadFireAround(BlockPos pos) {
        int radius = getGameRules().get(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER);
        if (radius < 0) return true;
        for (ServerPlayer player : players()) {
            if (player.blockPosition().distSqr(pos) <= (double) radius * radius) return true;
        }
        return false;
    }

    /** Sets the weather; the times are not counted down here, the weather stays until set again. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // Only the raining flag is kept here. The three times and thundering are ignored, where
        // Minecraft also stores the clear, rain and thunder times and the thundering flag.
        this.raining = raining;
    }

    // ---- entities ----

    /** Adds the entity and starts tracking it; a player joins the server (the host's join hook fires). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        getChunkSource().chunkMap.addEntity(entity);
        if (entity instanceof ServerPlayer player) {
            for (var listener : com.hbm.platform.ServerEvents.JOIN) listener.accept(player);
        }
        return true;
    }

    /** An entity arriving from another level. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> result = new ArrayList<>(entities.size());
        for (Entity entity : entities) {
            if (!entity.isRemoved()) result.add(entity);
        }
        return result;
    }

    /** Entities are kept with the level rather than per chunk, so they are there once the chunk is. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) result.add(player);
        }
        return result;
    }

    @Override
    protected void sweepRemovedEntities() {
        for (Entity entity : entities) {
            if (entity.isRemoved()) getChunkSource().chunkMap.removeEntity(entity);
        }
        super.sweepRemovedEntities();
    }

    // ---- blocks and events ----

    @Override
    public void updateNeighborsAt(BlockPos pos, Block block, Orientation orientation) {
        neighborUpdater.updateNeighborsAtExceptFromFacing(pos, block, null, orientation);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip, Orientation orientation) {
        neighborUpdater.updateNeighborsAtExceptFromFacing(pos, block, skip, orientation);
    }

    /** A level event for the players near pos; there are no clients to tell. */
    @Override
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
    }

    /** The crack overlay of a block being broken; there are no clients to tell. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    // ---- ticking ----

    /** One game tick of this level. */
    public void tick(BooleanSupplier hasTimeLeft) {
        boolean runs = tickRateManager().runsNormally();
        if (runs) {
            // Only the game time moves here. Unlike Minecraft's ServerLevel, this tick runs no
            // weather cycle, so rain set by setWeatherParameters never ends on its own.
            gameTime++;
            runScheduledTicks();
            tickChunks();
        }
        tickEntities();
        if (runs) tickBlockEntities();
        sweepRemovedEntities();
    }

    /** Random ticks: three random positions in each section that holds blocks, per chunk. */
    private void tickChunks() {
        // Every loaded chunk is random-ticked here, where Minecraft random-ticks only chunks near
        // a player.
        for (LevelChunk chunk : getChunkSource().loadedChunks()) {
            var sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                if (sections[index].hasOnlyAir()) continue;
                int baseY = getMinY() + index * 16;
                // The count is fixed at three per section. Minecraft takes it from the
                // randomTickSpeed game rule, which is three by default, and a value of zero stops
                // random ticks.
                for (int i = 0; i < 3; i++) {
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + getRandom().nextInt(16),
                            baseY + getRandom().nextInt(16), chunk.getPos().getMinBlockZ() + getRandom().nextInt(16));
                    BlockState state = chunk.getBlockState(pos);
                    if (state.isRandomlyTicking()) state.randomTick(this, pos, getRandom());
                }
            }
        }
    }

    /** Ticks every entity (riders too, in the order they were added), unless frozen. */
    private void tickEntities() {
        // Each entity, riders included, ticks on its own in list order. Minecraft instead ticks a
        // rider from its vehicle's tick, after the vehicle.
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || tickRateManager().isEntityFrozen(entity)) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
    }

    /** Runs each block entity's ticker, from its block (EntityBlock.getTicker). */
    private void tickBlockEntities() {
        for (LevelChunk chunk : getChunkSource().loadedChunks()) {
            for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (!blockEntity.isRemoved()) tickBlockEntity(blockEntity);
            }
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
        // The block is asked for its ticker on every tick. Minecraft binds the ticker when the
        // block entity is added and again when its state changes.
        var ticker = entityBlock.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    // ---- the host mod's injected members ----

    @Override
    public TransitionWatch hbm$transitions() {
        return TransitionWatch.of(this);
    }

    public EndpointRegistry hbm$endpoints() {
        return EndpointRegistry.of(this);
    }

    /** Packed ChunkPos of the chunks published to the host's chunk lifecycle. */
    public LongOpenHashSet hbm$publishedChunks() {
        return publishedChunks;
    }

    // ---- the addon's duck interfaces (bodies from MixinServerLevel) ----

    @Override
    public PWRDebrisCollapses cytavo$pwrCollapses() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public PWRDebrisCollapses cytavo$pwrCollapsesIfPresent() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public PWRGeometryIndex cytavo$pwrGeometry() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public PWRGeometryIndex cytavo$pwrGeometryIfPresent() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public SellacityRoadMap cytavo$sellacityRoads() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public boolean aura$generatedCrater(BlockPos pos) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ControlEventSystem cytavo$controlEvents() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$controlEvents(ControlEventSystem events) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public LongLinkedOpenHashSet cytavo$seismicQueue() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public LongOpenHashSet cytavo$seismicChecked() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public WindChunkClaims cytavo$windClaims() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$windClaims(WindChunkClaims claims) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public WelderWetness cytavo$welderWetness() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$welderWetness(WelderWetness wetness) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public SlopAssembly cytavo$slopAssembly() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$slopAssembly(SlopAssembly assembly) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public APRAssembly cytavo$aprAssembly() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$aprAssembly(APRAssembly assembly) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public LongOpenHashSet cytavo$amsOwners() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public Long2ObjectOpenHashMap<MeteorDiverterBlockEntity> cytavo$meteorDiverters() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$turbineShafts() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ElevatorPulleyIndex cytavo$elevatorPulleys() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void cytavo$elevatorPulleys(ElevatorPulleyIndex index) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$lightColumns() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ArrayList<OrdinaryAntimatter.Failure> cytavo$amatFailures() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$sharpTargets() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$skinRecoveries() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$retching() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public CellFaces cytavo$cellFaces() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public CellFaces cytavo$cellFacesIfPresent() {
        throw new UnsupportedOperationException(MIXIN);
    }
}
