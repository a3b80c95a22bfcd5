// Stand-in for Minecraft: net.minecraft.world.level.Level, written from the addon's callers.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.CollectingNeighborUpdater;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * An in-memory level. Blocks live in LevelChunks that are made (empty, all air) the first time a
 * position in them is read or written; hasChunk tells whether one was made. Entities are held in
 * a list; scheduled block ticks in a queue that ServerLevel.tick runs.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final int minY;
    private final int height;
    private final RandomSource random = RandomSource.create();
    private ChunkSource chunkSource;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Int2ObjectOpenHashMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem();
    private final TickRateManager ownTickRateManager = new TickRateManager();
    protected final CollectingNeighborUpdater neighborUpdater = new CollectingNeighborUpdater(this);
    private DamageSources damageSources;
    private long scheduledTickOrder;
    protected long gameTime;
    protected boolean raining;

    /** Overworld-like heights (-64..319); the nether and the end get 0..255. */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        boolean low = dimension == NETHER || dimension == END;
        this.minY = low ? 0 : -64;
        this.height = low ? 256 : 384;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    /** Made on first use, so a subclass can build it from its own fields. */
    protected ChunkSource createChunkSource() {
        return new ChunkSource(this);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public TickRateManager tickRateManager() {
        return ownTickRateManager;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /** No experimental features are enabled. */
    public FeatureFlagSet enabledFeatures() {
        // Not even the vanilla flag is in this set, whereas a Minecraft level's set holds it.
        return FeatureFlagSet.of();
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Inside the build height and the ±30 000 000 horizontal limit. */
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000
                && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    // ---- chunks ----

    public ChunkSource getChunkSource() {
        if (chunkSource == null) chunkSource = createChunkSource();
        return chunkSource;
    }

    /** The chunk column, made empty (all air) if it doesn't exist yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return getChunkSource().getChunk(chunkX, chunkZ, true);
    }

    /** The chunk; with create false, null when it doesn't exist yet. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        // The status is ignored here; Minecraft returns only a chunk that has reached it.
        return getChunkSource().getChunk(chunkX, chunkZ, create);
    }

    public LevelChunk getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunkSource().hasChunk(chunkX, chunkZ);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft gives void air outside the build height; this stub gives plain air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    /** NeoForge (its level extension): what the block at the position offers for the capability, or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    /** The same for the host's own capabilities (FluidCaps), which the host stand-in shared by both loaders keeps as lookups. */
    public <A, C> A getCapability(BlockApiLookup<A, C> capability, BlockPos pos, C context) {
        return capability.find(this, pos, context);
    }

    /**
     * Sets the block through its chunk (which swaps block entities and calls onPlace and
     * affectNeighborsAfterRemoval), then with flag 1 tells the neighbours, and without flag 16
     * updates the neighbours' shapes.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getChunkAt(pos).setBlockState(pos, state, flags);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now != state) return true;
        // Called whatever the flags here; Minecraft calls it only with flag 2.
        sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0) {
            // Minecraft also updates comparators here when the new state has an analog output
            // signal; this stub doesn't.
            updateNeighborsAt(pos, old.getBlock());
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int shapeFlags = flags & ~(1 | 32);
            // Minecraft also runs updateIndirectNeighbourShapes for the old and the new state with
            // these flags; this stub updates only the direct neighbours' shapes.
            state.updateNeighbourShapes(this, pos, shapeFlags, recursionLeft - 1);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Replaces the block with its fluid (or air). */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (movedByPiston ? 64 : 0));
    }

    /** Breaks the block (level event 2001), drops its resources when asked, leaves its fluid. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = state.getFluidState();
        // Sent for every block here; Minecraft skips this event for fire.
        levelEvent(null, 2001, pos, Block.getId(state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        // Minecraft also emits the BLOCK_DESTROY game event when this succeeds; this stub emits
        // none.
        return setBlock(pos, fluid.createLegacyBlock(), 3, recursionLeft);
    }

    /** Tells the clients about a block change; nothing to do without clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Marks the block entity's chunk as changed. */
    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).markUnsaved();
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block, null);
    }

    /** Tells the six neighbours that the block at pos changed (their neighborChanged). */
    public void updateNeighborsAt(BlockPos pos, Block block, Orientation orientation) {
        neighborUpdater.updateNeighborsAtExceptFromFacing(pos, block, null, orientation);
    }

    /** The first position above the highest non-air block of the column (the heightmap types aren't told apart). */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Minecraft doesn't make the chunk: an unloaded one gives the minimum Y, and outside the
        // horizontal world bounds it gives sea level plus one.
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1;
    }

    /** Nothing but air above pos up to the build limit. */
    public boolean canSeeSky(BlockPos pos) {
        // Minecraft decides this from the sky light at the position; this stub uses the column
        // height.
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Sky light is 15 under open sky and 0 elsewhere; there is no light propagation. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return canSeeSky(pos) ? 15 : 0;
    }

    /** Whether it rains; there is no weather cycle here, it rains only once set (ServerLevel.setWeatherParameters). */
    public boolean isRaining() {
        return raining;
    }

    /** Rain falls where it rains and the sky is open (biome precipitation isn't consulted). */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The biome of the 4³ cell at quart coordinates, from its chunk. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return getChunk(quartX >> 2, quartZ >> 2).getNoiseBiome(quartX, quartY, quartZ);
    }

    public BiomeManager getBiomeManager() {
        return new BiomeManager(this::getNoiseBiome);
    }

    // ---- scheduled block ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A second tick for the same block and position is queued again here; Minecraft ignores it
        // while one is still scheduled.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, scheduledTickOrder++));
    }

    /** Runs the block ticks that are due, when the block is still there (Block.tick). */
    protected void runScheduledTicks() {
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().time() <= gameTime) {
            ScheduledTick tick = scheduledTicks.poll();
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block()) && this instanceof net.minecraft.server.level.ServerLevel server) {
                state.tick(server, tick.pos(), random);
            }
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            int byTime = Long.compare(time, other.time);
            return byTime != 0 ? byTime : Long.compare(order, other.order);
        }
    }

    // ---- entities ----

    /** Adds the entity unless it is removed or its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        entities.add(entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Forgets the entities that were removed (discarded, killed, changed level). */
    protected void sweepRemovedEntities() {
        entities.removeIf(entity -> {
            if (!entity.isRemoved()) return false;
            entitiesByUuid.remove(entity.getUUID(), entity);
            entitiesById.remove(entity.getId(), entity);
            return true;
        });
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    protected Entity entityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            // Minecraft also returns the parts of multipart entities such as the ender dragon;
            // this stub looks only at whole entities.
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) result.add(typed);
            }
        }
        return result;
    }

    public List<? extends Player> players() {
        List<Player> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) result.add(player);
        }
        return result;
    }

    // ---- explosions ----

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explode(source, x, y, z, radius, false, interaction);
    }

    /** A vanilla-style explosion; on a client nothing happens. */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        if (this instanceof net.minecraft.server.level.ServerLevel server) {
            new ServerExplosion(server, source, x, y, z, radius, fire, interaction.blockInteraction()).explode();
        }
    }

    /**
     * Minecraft also has MOB, TNT and TRIGGER.
     */
    public enum ExplosionInteraction {
        NONE,
        BLOCK;

        Explosion.BlockInteraction blockInteraction() {
            // BLOCK always gives DESTROY here; Minecraft picks DESTROY_WITH_DECAY or DESTROY from
            // the blockExplosionDropDecay game rule.
            return this == NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY;
        }
    }

    // ---- sounds, particles and events: for clients, none here ----

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
        playSound(source, x, y, z, sound.value(), category, volume, pitch);
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
    }
}
