package com.cytavo.client.particle;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.client.particle.VisualParticle;
import com.hbm.util.GameTime;
import com.cytavo.client.RBMKJumpEffects;
import com.cytavo.client.render.RBMKJumpBlockMeshes;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * One active RBMK jump: binds the block entity, samples {@code cursed$jumpHeight()} once per game tick,
 * and holds the baked core and top block meshes along with the block positions they depend on.
 */
public final class RBMKJumpBodyParticle extends Particle implements VisualParticle, Binding {

	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:rbmk_jump_body", "LRB");

	public final RBMKBaseBlockEntity owner;
	public final BlockPos core;   // position of the owning block entity
	public final BlockPos top;    // topmost body block (== core for a single block)
	public final BlockPos above;  // the block right above the top, used as the bake origin

	/** Body states captured once at spawn. */
	private final BlockState coreState;
	private final BlockState topState;

	private final long born;
	private long sampled;
	private double previous;
	private double current;
	private boolean jumped;

	/**
	 * The geometry is volatile and swapped as one record, so a reader on another thread sees the
	 * core, top and dependencies from the same rebuild.
	 */
	private volatile Geometry geometry;

	private @Nullable VisualizationManager manager;

	public record Geometry(RBMKJumpBlockMeshes.Geometry core, RBMKJumpBlockMeshes.Geometry top, long[] dependencies) {}

	public RBMKJumpBodyParticle(ClientLevel level, RBMKBaseBlockEntity owner) {
		super(level, owner.getBlockPos().getX(), owner.getBlockPos().getY(), owner.getBlockPos().getZ());
		this.owner = owner;
		this.core = owner.getBlockPos();
		// walk up to the topmost block of the same kind; single-block rods are core == top
		BlockPos t = core;
		// This must be captured before the walk, which compares each block above against its
		// block.
		this.coreState = owner.getBlockState();
		while (level.getBlockState(t.above()).getBlock() == coreState.getBlock()) t = t.above();
		this.top = t;
		this.above = top.above();
		this.topState = level.getBlockState(top);
		// Sampled starts at the spawn tick, so a tick() within that same game tick takes no new
		// sample.
		this.born = this.sampled = GameTime.ticks();
		// previous == current, so the first frames interpolate without a jump.
		this.current = this.previous = rawHeight();
		this.hasPhysics = false;
		rebuild();
		ForeignBridges.of(owner).bind(this);
	}

	public Geometry geometry() { return geometry; }

	public double rawHeight() { return owner.cursed$jumpHeight(); }

	/**
	 * The lerp runs toward the live height, not the last sample, so motion within a tick follows
	 * the block entity.
	 */
	public double height(float partialTick) { return Mth.lerp(partialTick, previous, rawHeight()); }

	public void rebuild() {
		// both meshes record the positions they read into one set, kept sorted for lookups
		LongOpenHashSet deps = new LongOpenHashSet();
		// Core and top always count as dependencies, even if the bakes never read them.
		deps.add(core.asLong());
		deps.add(top.asLong());
		RBMKJumpBlockMeshes.Geometry coreGeometry = RBMKJumpBlockMeshes.bake(level, above, coreState, deps);
		RBMKJumpBlockMeshes.Geometry topGeometry = RBMKJumpBlockMeshes.bake(level, above, topState, deps);
		// The array is sorted because depends() uses a binary search on it.
		long[] sorted = deps.toLongArray();
		Arrays.sort(sorted);
		this.geometry = new Geometry(coreGeometry, topGeometry, sorted);
	}

	public boolean depends(BlockPos pos) { return Arrays.binarySearch(geometry.dependencies(), pos.asLong()) >= 0; }

	@Override
	public void tick() {
		long now = GameTime.ticks();
		if (now == sampled) return; // one sample per game tick; interpolation rides partialTick
		sampled = now;
		previous = current;
		current = rawHeight();
		// Jumped is sticky: once any rise is seen, the particle retires as soon as it settles.
		if (current > 0.0) jumped = true;
		// retire once settled after a rise, or after 60 ticks without one
		if (current == 0.0 && previous == 0.0 && (jumped || now - born >= 60)) remove();
	}

	@Override
	public void remove() {
		// The visual is removed and the effect retired before unbinding, so the bridge holds the
		// particle until cleanup ends.
		super.remove();
		removeVisual();
		RBMKJumpEffects.retire(this);
		ForeignBridges.of(owner).unbind(this);
	}

	/**
	 * A sever from the bridge goes through remove(), which also unbinds.
	 */
	@Override public void sever() { remove(); }
	@Override public void rearm(BlockEntity be) {}

	@Override
	public ParticleRenderType getGroup() {
		return GROUP;
	}

	@Override
	public ClientLevel level() {
		return level;
	}

	@Override
	public @Nullable VisualizationManager visualManager() {
		return manager;
	}

	@Override
	public void visualManager(@Nullable VisualizationManager value) {
		this.manager = value;
	}

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new RBMKJumpBodyVisual(context, this, partialTick);
	}
}
