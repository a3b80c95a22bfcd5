/*
 * Block entity for a turbine flywheel that, while its core turns at 0.005 rps or more, carries
 * entities around the shaft and hurts those it grinds. Each server tick scans the box from
 * influence() and passes every entity found to carryEntity. carryEntity rotates the entity's feet
 * by the rotor's per-tick visual angle, moves it unless the target spot blocks, and applies damage
 * from core weight and speed. Client ticks go to the replaceable flywheel hook.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.particle.EffectKinds;
import com.hbm.particle.helper.ParticleCreators;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.lib.TurbineDamageTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TurbineFlywheelBlockEntity extends TurbineComponentBlockEntity {
	public TurbineFlywheelBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.MODULAR_TURBINE_FLYWHEEL.get(), pos, state);
	}

	/**
	 * The box is centred on the shaft, spans the radius across the axis and vertically, and is one
	 * block thick along the facing. Facing north with size 3 gives radius 2.5, so x spans ±2.5, y
	 * spans ±2.5 and z spans ±0.5.
	 */
	public AABB influence() {
		Vec3 center = Vec3.atCenterOf(worldPosition.above(part().shaftHeight()));
		Direction forward = direction();
		double radius = TurbineFlywheelMath.radius(part().size());
		int crossX = Math.abs(forward.getClockWise().getStepX());
		int crossZ = Math.abs(forward.getClockWise().getStepZ());
		return new AABB(center.x - radius * crossX - Math.abs(forward.getStepX()) / 2D,
				center.y - radius,
				center.z - radius * crossZ - Math.abs(forward.getStepZ()) / 2D,
				center.x + radius * crossX + Math.abs(forward.getStepX()) / 2D,
				center.y + radius,
				center.z + radius * crossZ + Math.abs(forward.getStepZ()) / 2D);
	}

	@Override
	public void tickServer() {
		super.tickServer();
		TurbineCoreBlockEntity core = controller();
		if (core == null || core.rps() < 0.005D) return;
		for (Entity entity : level.getEntities(null, influence())) carryEntity(entity, true);
	}

	@Override
	public void tickClient() {
		super.tickClient();
		TurbineClientTickers.flywheel(this);
	}

	/**
	 * A block counts as turbine when it is a component block itself or resolves to one.
	 */
	private boolean turbine(BlockPos position, BlockState state) {
		return state.getBlock() instanceof TurbineComponentBlock ||
				TurbineComponentBlock.resolve(level, position, state) != null;
	}

	public void carryEntity(Entity entity, boolean damageEnabled) {
		// Creative and spectator players are never moved or hurt.
		if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
		TurbineCoreBlockEntity core = controller();
		if (core == null || core.rps() < 0.005D) return;
		Vec3 center = Vec3.atCenterOf(worldPosition.above(part().shaftHeight()));
		double radius = TurbineFlywheelMath.radius(part().size());
		if (!TurbineFlywheelMath.intersects(entity.position(), entity.getBbHeight(), entity.getBbWidth(),
				center, direction(), radius)) return;
		Vec3 next = TurbineFlywheelMath.rotateFeet(entity.position(), center, direction(),
				TurbineRotorMath.visualDeltaAngle(core.rps()));
		BlockPos feet = BlockPos.containing(next);
		BlockPos head = BlockPos.containing(next.add(0D, entity.getEyeHeight(), 0D));
		BlockState feetState = ChunkUtil.blockStateIfLoaded(level, feet);
		BlockState headState = ChunkUtil.blockStateIfLoaded(level, head);
		if (feetState == null || headState == null) return;
		// Outside turbine blocks, a motion-blocking block at the feet grinds. Inside turbine
		// blocks, only a living entity whose head cell suffocates grinds.
		boolean grind = !turbine(feet, feetState) ? feetState.is(BlockTags.BLOCKS_MOTION) :
				(entity instanceof LivingEntity && headState.isSuffocating(level, head));
		// The position is updated only when not blocked; above 8 rps damage applies even after a
		// successful move.
		if (!grind) entity.setPos(next);
		if (core.rps() > 8D) grind = true;
		// Damage is sqrt(weight)/2*rps; weight 16 at 2 rps gives 4.
		double damage = TurbineFlywheelMath.damage(core.weight(), core.rps());
		// Returns when not grinding, when the caller disabled damage, or when damage is zero.
		if (!grind || !damageEnabled || damage <= 0D) return;
		ServerLevel server = (ServerLevel) level;
		if (entity instanceof LivingEntity living) {
			living.hurtServer(server, TurbineDamageTypes.source(server), (float) damage);
			// A killed entity bursts into meat giblets with a randomly pitched sound and is
			// discarded at once.
			if (!living.isAlive()) {
				ParticleCreators.giblets(server, living, EffectKinds.GibletType.MEAT, 5);
				server.playSound(null, living.getX(), living.getY(), living.getZ(),
						SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.BLOCKS, 2F,
						0.95F + server.getRandom().nextFloat() * 0.2F);
				living.discard();
			}
		} else if (entity instanceof ItemEntity item && damage >= 5D) {
			// Items are shredded only at damage 5 or more; other non-living entities take no
			// damage.
			TurbineShredding.grind(server, item);
		}
	}
}
