// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.ComposableExplosion, written from the addon's callers.
package com.hbm.explosion.vanillant;

import com.hbm.explosion.vanillant.interfaces.ExplosionBlockProcessor;
import com.hbm.explosion.vanillant.standard.CellDestruction;
import com.hbm.explosion.vanillant.standard.ExplosionEntityProcessor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * An explosion put together from parts: a block selector (which blocks), a block processor (what happens to
 * them), an entity processor and effects. The default selector casts vanilla-like rays; the default block
 * processor is {@link CellDestruction#decay()}; the default entity processor is {@link ExplosionEntityProcessor}.
 */
public class ComposableExplosion implements Explosion {
    private final Level level;
    private final double x;
    private final double y;
    private final double z;
    private final float size;
    private BlockSelector selector = ComposableExplosion::rays;
    private ExplosionBlockProcessor blockProcessor = CellDestruction.decay();
    private ExplosionEntityProcessor entityProcessor = new ExplosionEntityProcessor();
    private List<BlastEffect> effects = List.of();
    /** The blocks the explosion affects, once selected (or adopted). */
    protected Set<BlockPos> cells = new HashSet<>();
    /** The affected blocks as they were selected, kept after processing. */
    protected Set<BlockPos> snapshot = new HashSet<>();

    public ComposableExplosion(Level level, double x, double y, double z, float size) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
    }

    /** Centred on the middle of the block. */
    public ComposableExplosion(Level level, BlockPos center, float size) {
        this(level, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, size);
    }

    /** Selects the affected blocks from the centre and the size. */
    @FunctionalInterface
    public interface BlockSelector {
        Set<BlockPos> select(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size);
    }

    public ComposableExplosion blockSelector(BlockSelector selector) {
        this.selector = selector;
        return this;
    }

    public ComposableExplosion blockProcessor(ExplosionBlockProcessor processor) {
        this.blockProcessor = processor;
        return this;
    }

    public ComposableExplosion entityProcessor(ExplosionEntityProcessor processor) {
        this.entityProcessor = processor;
        return this;
    }

    public ComposableExplosion effects(BlastEffect[] effects) {
        this.effects = List.of(effects);
        return this;
    }

    /** Selects the blocks, hurts entities, processes the blocks and runs the effects; returns the block count. */
    public int explode() {
        ServerLevel server = level();
        adopt(selector.select(this, server, x, y, z, size));
        if (entityProcessor != null) entityProcessor.process(this, server, x, y, z, size);
        if (blockProcessor != null) blockProcessor.process(this, server, x, y, z, cells);
        for (BlastEffect effect : effects) effect.apply(this, server, x, y, z, size);
        return snapshot.size();
    }

    /** Takes these blocks as the affected ones. */
    protected void adopt(Set<BlockPos> affected) {
        cells = new HashSet<>(affected);
        snapshot = new HashSet<>(affected);
    }

    public Set<BlockPos> getBlockSnapshot() {
        return snapshot;
    }

    /** How much strength a ray loses in the block. */
    public float resistance(BlockGetter level, BlockPos pos, BlockState state) {
        return Math.max(state.getBlock().getExplosionResistance(), state.getFluidState().getExplosionResistance());
    }

    /** Whether a ray with this strength left destroys the block. */
    public boolean shouldExplodeBlock(BlockGetter level, BlockPos pos, BlockState state, float strength) {
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    @Override
    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    @Override
    public float radius() {
        return size;
    }

    @Override
    public Entity getDirectSourceEntity() {
        return null;
    }

    @Override
    public BlockInteraction getBlockInteraction() {
        return BlockInteraction.DESTROY;
    }

    /** Vanilla-like rays from a 16×16×16 grid surface. */
    private static Set<BlockPos> rays(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size) {
        Set<BlockPos> affected = new HashSet<>();
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1;
                    double dy = j / 15.0 * 2 - 1;
                    double dz = k / 15.0 * 2 - 1;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= length;
                    dy /= length;
                    dz /= length;
                    float power = size * (0.7F + level.getRandom().nextFloat() * 0.6F);
                    double px = x;
                    double py = y;
                    double pz = z;
                    for (; power > 0; power -= 0.225F) {
                        BlockPos pos = new BlockPos(Mth.floor(px), Mth.floor(py), Mth.floor(pz));
                        if (level.isOutsideBuildHeight(pos)) break;
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir()) power -= (explosion.resistance(level, pos, state) + 0.3F) * 0.3F;
                        if (power > 0 && explosion.shouldExplodeBlock(level, pos, state, power)) affected.add(pos);
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                    }
                }
        return affected;
    }
}
