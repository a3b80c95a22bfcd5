/*
 * Implements a layered ash block that falls when unsupported, stacks onto existing ash, and burns,
 * irradiates and transmutes its surroundings. Placement schedules a tick, and each tick runs
 * react, which schedules the next one a few ticks later, so the block stays active once placed.
 * When falling ash lands, land merges its layers into ash already there up to the cap of eight,
 * spills the surplus upward, and turns anything it cannot place into balefire powder via
 * dropPowder. Entities on or inside it are set alight and, on the server, given radiation, while
 * the client shows crackle sounds and particles scaled to the layer count.
 */
package com.cytavo.blocks.bomb;

import com.hbm.blocks.ModBlocks;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.ModItems;
import com.hbm.potion.HbmPotion;
import com.cytavo.inventory.fluid.CoriumReactions;
import com.cytavo.particle.CursedParticles;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundAddTransientBlockPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("deprecation")
public final class ThermonuclearAshBlock extends FallingBlock {
	public static final MapCodec<ThermonuclearAshBlock> CODEC = simpleCodec(ThermonuclearAshBlock::new);
	public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
	/**
	 * One shape per layer count from 0 to 8, each a full-width column two pixels tall per layer,
	 * so index 8 is a full cube.
	 */
	private static final VoxelShape[] SHAPES = Block.boxes(8, height -> Block.column(16, 0, height * 2));

	public ThermonuclearAshBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(LAYERS, 1));
	}

	@Override
	public MapCodec<ThermonuclearAshBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(LAYERS);
	}

	@Override
	protected int getDelayAfterPlace() {
		// New ash gets its first tick one game tick after placement, which starts the
		// self-rescheduling react loop.
		return 1;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPES[state.getValue(LAYERS)];
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Collision uses one layer fewer than the outline, so three layers show a 6-pixel outline
		// but only 4 pixels of collision, and a single layer uses the zero-height shape.
		return SHAPES[state.getValue(LAYERS) - 1];
	}

	@Override
	protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
		return SHAPES[state.getValue(LAYERS)];
	}

	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		// Land pathing may cross the block only at four layers or fewer, which is at most 8 pixels
		// by the outline.
		return type == PathComputationType.LAND && state.getValue(LAYERS) < 5;
	}

	@Override
	protected boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) {
		// Sides and bottom facing ash at least as tall are hidden, but the top face is never
		// culled by this rule.
		return direction != Direction.UP && neighbor.is(this) && neighbor.getValue(LAYERS) >= state.getValue(LAYERS)
				|| super.skipRendering(state, neighbor, direction);
	}

	/**
	 * Eight-layer ash below is checked by itself because its collision shape is only 14 pixels
	 * tall and would fail the full-face test.
	 */
	private boolean supported(LevelReader level, BlockPos pos) {
		BlockState below = level.getBlockState(pos.below());
		return below.is(this) && below.getValue(LAYERS) == 8 || Block.isFaceFull(below.getCollisionShape(level, pos.below()), Direction.UP);
	}

	@Override
	public int getDustColor(BlockState state, BlockGetter level, BlockPos pos) {
		return -16777216;
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		int count = powderCount(state.getValue(LAYERS), params.getLevel().getRandom());
		return count == 0 ? List.of() : List.of(new ItemStack(ModItems.POWDER_BALEFIRE.get(), count));
	}

	/**
	 * Two layers make one powder, minus a random 0 or 1, floored at 0: five layers give 1 or 2,
	 * and a single layer always gives 0.
	 */
	public static int powderCount(int layers, RandomSource random) {
		return Math.max(0, Math.floorDiv(layers, 2) - random.nextInt(2));
	}

	/**
	 * Returns null when the entity may not drop items, the entity-drops game rule is off, or the
	 * roll yields no powder.
	 */
	public static @Nullable ItemEntity dropPowder(FallingBlockEntity entity, ServerLevel level, int layers) {
		if (!entity.dropItem || !level.getGameRules().get(GameRules.ENTITY_DROPS))
			return null;
		int count = powderCount(layers, level.getRandom());
		return count == 0 ? null : entity.spawnAtLocation(level, new ItemStack(ModItems.POWDER_BALEFIRE.get(), count));
	}

	/**
	 * A cancelled drop is discarded as broken; otherwise the layers go into the landing cell or
	 * become powder. If the landing cell or the one below is not loaded, the method returns early
	 * and the entity is not discarded.
	 */
	@Override
	public void land(FallingBlockEntity entity, ServerLevel level) {
		BlockPos pos = entity.blockPosition();
		if (entity.cancelDrop) {
			entity.discard();
			entity.callOnBrokenAfterFall(this, pos);
			return;
		}
		@Nullable BlockState current = loaded(level, pos);
		@Nullable BlockState below = loaded(level, pos.below());
		if (current == null || below == null)
			return;
		int layers = entity.blockState.getValue(LAYERS);
		if (!supported(level, pos))
			dropPowder(entity, level, layers);
		else if (current.is(this)) {
			// Stacking example: five layers falling onto six give a total of 11, so this cell
			// becomes 8 and the overflow of 3 goes above if that cell is replaceable, otherwise it
			// drops as powder.
			int total = current.getValue(LAYERS) + layers;
			if (!place(entity, level, pos, current.setValue(LAYERS, Math.min(8, total)))) {
				// The merge failed, so the whole falling amount becomes powder.
				dropPowder(entity, level, layers);
				entity.discard();
				return;
			}
			int overflow = total - 8;
			if (overflow > 0) {
				BlockPos above = pos.above();
				@Nullable BlockState upper = loaded(level, above);
				if (upper == null || !upper.canBeReplaced(new DirectionalPlaceContext(level, above, Direction.DOWN, ItemStack.EMPTY, Direction.UP))
						|| !place(entity, level, above, defaultBlockState().setValue(LAYERS, overflow)))
					dropPowder(entity, level, overflow);
			}
		} else if (current.canBeReplaced(new DirectionalPlaceContext(level, pos, Direction.DOWN, ItemStack.EMPTY, Direction.UP))) {
			if (!place(entity, level, pos, entity.blockState))
				dropPowder(entity, level, layers);
		} else
			dropPowder(entity, level, layers);
		entity.discard();
	}

	/**
	 * Skips the write when the state is already present, reports failure only if the level rejects
	 * the change, and then sends the new state to the players tracking the entity.
	 */
	private static boolean place(FallingBlockEntity entity, ServerLevel level, BlockPos pos, BlockState state) {
		if (level.getBlockState(pos) != state && !level.setBlockAndUpdate(pos, state))
			return false;
		level.getChunkSource().chunkMap.sendToTrackingPlayers(entity, new ClientboundBlockUpdatePacket(pos, state));
		level.getChunkSource().chunkMap.sendToTrackingPlayers(entity, new ClientboundAddTransientBlockPacket(pos, state));
		return true;
	}

	/**
	 * Positions outside the build height are read directly; inside it, a null from
	 * CoriumReactions.loaded is what callers treat as an unloaded position.
	 */
	private static @Nullable BlockState loaded(ServerLevel level, BlockPos pos) {
		return level.isOutsideBuildHeight(pos) ? level.getBlockState(pos) : CoriumReactions.loaded(level, pos);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		react(state, level, pos, random);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		react(state, level, pos, random);
	}

	/**
	 * Each run either decays the block or, with a chance of layers in 8, acts on a random nearby
	 * cell. It then adds radiation, starts a fall when unsupported and schedules the next run.
	 */
	private void react(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// One chance in 4000 burns off two layers; ash of one or two layers becomes balefire
		// instead and returns without radiating or rescheduling, which ends its tick loop.
		if (random.nextInt(4_000) == 0) {
			int layers = state.getValue(LAYERS);
			if (layers <= 2) {
				level.setBlock(pos, ModBlocks.BALEFIRE.get().defaultBlockState(), 3);
				return;
			}
			level.setBlock(pos, state.setValue(LAYERS, layers - 2), 3);
		} else if (random.nextInt(8) < state.getValue(LAYERS)) {
			// The target lies in the 5 by 5 by 5 cube centred here, with each axis offset from -2
			// to 2.
			BlockPos target = pos.offset(random.nextInt(5) - 2, random.nextInt(5) - 2, random.nextInt(5) - 2);
			@Nullable BlockState there = loaded(level, target);
			if (there != null) {
				if (!there.isAir() && !there.is(this))
					CoriumReactions.transmute(level, target, there, random);
				else if (CoriumReactions.nearbyBurnable(level, target))
					level.setBlock(target, ModBlocks.BALEFIRE.get().defaultBlockState(), 3);
			}
		}
		RadiationSystemNT.incrementRad(level, pos, 0.8F, 80);
		@Nullable BlockState current = loaded(level, pos);
		@Nullable BlockState below = loaded(level, pos.below());
		// Re-reads the block because the decay branch may have changed it, and falls only while it
		// is still this ash and the cell below is loaded.
		if (current != null && current.is(this) && below != null && !supported(level, pos))
			FallingBlockEntity.fall(level, pos, current);
		// The next run comes 1 to 5 ticks later.
		level.scheduleTick(pos, this, 1 + random.nextInt(5));
	}

	@Override
	public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
		expose(level, entity);
		super.stepOn(level, pos, state, entity);
	}

	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean precise) {
		// Deferred so it runs after the fire-ignite effect for entities inside the block's shape.
		applier.runAfter(InsideBlockEffectType.FIRE_IGNITE, target -> expose(level, target));
	}

	/**
	 * Ignites for six seconds on both client and server; radiation is added only on the server,
	 * for 25 ticks at amplifier 4.
	 */
	private static void expose(Level level, Entity entity) {
		entity.igniteForSeconds(6);
		if (!level.isClientSide() && entity instanceof LivingEntity living)
			living.addEffect(new MobEffectInstance(HbmPotion.radiation(), 25, 4));
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		super.animateTick(state, level, pos, random);
		if (random.nextDouble() < 0.2)
			level.playLocalSound(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 1, 1.5F, false);
		for (Direction direction : Direction.VALUES) {
			if (direction == Direction.DOWN)
				continue;
			// The step is 1 or 2, so each face gets one or two attempts; continue still applies
			// the step.
			for (int repeat = 0; repeat < 2; repeat += random.nextInt(2) + 1) {
				if (!level.getBlockState(pos.relative(direction)).isAir())
					continue;
				double offset = random.nextDouble();
				// Side particles appear only below the ash surface: with four layers, only offsets
				// up to 0.5 pass.
				if (direction != Direction.UP && offset * 8 > state.getValue(LAYERS))
					continue;
				double x = pos.getX() + 0.5F + direction.getStepX() + random.nextDouble() - 0.5;
				double y = pos.getY() + offset;
				double z = pos.getZ() + 0.5F + direction.getStepZ() + random.nextDouble() - 0.5;
				// Side particles sit on that face, pushed up to an eighth of a block outward; top
				// particles sit at the ash surface, up to an eighth above it.
				if (direction.getStepX() != 0)
					x = pos.getX() + 0.5F + (direction.getStepX() * 0.5) + random.nextDouble() * 0.125 * direction.getStepX();
				if (direction.getStepY() != 0)
					y = pos.getY() + state.getValue(LAYERS) / 8D + random.nextDouble() * 0.125;
				if (direction.getStepZ() != 0)
					z = pos.getZ() + 0.5F + (direction.getStepZ() * 0.5) + random.nextDouble() * 0.125 * direction.getStepZ();
				level.addParticle(CursedParticles.BALEFIRE.get(), x, y, z, 0, 0, 0);
				if (random.nextInt(2) == 0)
					level.addParticle(CursedParticles.BALEFIRE_LAVA.get(), x, y, z, 0, 0, 0);
				level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0, 0);
				level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0.1, 0);
			}
		}
	}
}
