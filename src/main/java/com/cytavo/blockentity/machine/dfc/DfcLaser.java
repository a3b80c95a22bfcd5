/*
 * Fires a DFC beam from a component toward its target, harms entities along the path and hands the
 * beam's SPK to whatever block it hits. `fire` first traces a ray bounded by `COMPONENT_RANGE`; on
 * the client it stops there with no side effects. On the server, `harm` runs before the hit block
 * is examined, so entities are struck even when the beam then misses. The hit block entity decides
 * the outcome (receiver, absorber, chamber core), and otherwise the block itself may be destroyed.
 * Every returned `Delivery` splits the full `spk` into accepted plus dissipated.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blocks.fluid.FiniteFluidBlock;
import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.lib.ModDamageTypes;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.network.SPKReceiver;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DfcLaser{
	private DfcLaser(){}

	/**
	 * Rejects negative power; the returned accepted and dissipated amounts always add up to `spk`.
	 */
	public static Delivery fire(Level level, BlockPos component, BlockPos target, long spk){
		if(spk < 0) throw new IllegalArgumentException("Negative DFC beam");
		var visual = DfcAiming.ray(level, component, target,
				DfcRuntimeData.COMPONENT_RANGE.get());
		if(level.isClientSide()) return new Delivery(visual, 0, spk);
		var world = (ServerLevel)level;
		harm(world, component, target, visual, spk);
		// Nothing was hit within range, so all power is dissipated.
		if(visual.getType()==HitResult.Type.MISS)
			return new Delivery(visual, 0, spk);
		BlockPos position = visual.getBlockPos();
		var block = ChunkUtil.blockEntityIfLoaded(level, position);
		if(block instanceof SPKReceiver receiver){
			if(receiver.isInputPreferrable(visual.getDirection())){
				long remainder = receiver.transferSPK(spk, false);
				// The remainder must lie in 0..spk, for example spk 1000 with remainder 300 gives
				// accepted 700 and dissipated 300; any other value is an error.
				if(remainder >= 0 && remainder <= spk)
					return new Delivery(visual, spk-remainder, remainder);
				throw new IllegalStateException("DFC target returned invalid SPK remainder");
			}
			// Reached only when the receiver does not prefer input on the hit face; an absorber
			// then explodes and takes no power.
			if(block instanceof DfcAbsorber absorber){
				absorber.dfc$explode();
				return new Delivery(visual, 0, spk);
			}
		}
		// A chamber core takes all power and records the firing component, and the hit point is
		// moved to the block centre.
		if(block instanceof DfcChamberBlockEntity accessor){
			var core = (DfcCore)accessor;
			core.dfc$incomingSPK(spk);
			core.dfc$component(component.asLong());
			return new Delivery(new BlockHitResult(
					Vec3.atCenterOf(position),
					visual.getDirection(), position, false),
					spk, 0);
		}
		var state = ChunkUtil.blockStateIfLoaded(level, position);
		// An unloaded block is left alone and all power is dissipated.
		if(state == null) return new Delivery(visual, 0, spk);
		boolean liquid = state.liquid() || state.getBlock() instanceof FiniteFluidBlock;
		boolean combust = liquid;
		if(!combust){
			float resistance = state.getBlock().getExplosionResistance();
			// Blocks with resistance of 10000 or more never combust; otherwise the chance is
			// 20*spk*1e-8/resistance, for example spk 1000000 against resistance 6 gives about
			// 3.3% per shot.
			combust = resistance < 10_000
					&& level.getRandom().nextDouble()/20 < spk*1.0e-8f/resistance;
		}
		if(combust){
			level.playSound(null, position, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1, 1);
			// Liquids are simply removed; solid blocks get an explosion hit whose drop consumer
			// discards every stack.
			if(liquid) level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			else state.onExplosionHit(
					world,
					position,
					new ComposableExplosion(level, position.getX(), position.getY(), position.getZ(), 5),
					(stack, location) -> {}
			);
		}
		return new Delivery(visual, 0, spk);
	}
	/// Damages and ignites entities in one-block steps along the beam up to the hit.
	private static void harm(ServerLevel level, BlockPos from, BlockPos to, BlockHitResult hit, long spk){
		Vec3 center = Vec3.atCenterOf(from);
		Vec3 aim = DfcAiming.direction(from, to);
		Vec3 ray = hit.getLocation().subtract(center);
		double x = Math.abs(aim.x), y = Math.abs(aim.y), z = Math.abs(aim.z);
		// The pivot is the axis where `aim` has the largest magnitude, with ties going to X, then
		// Y.
		Direction.Axis pivot = x>=y&&x>=z?Direction.Axis.X
				:y>=x&&y>=z?Direction.Axis.Y : Direction.Axis.Z;
		double size = pivot.choose(x, y, z);
		double selected = pivot.choose(aim.x, aim.y, aim.z);
		// A zero aim vector gives no step direction, so no entities are harmed.
		if(size==0) return;
		Vec3 module = Vec3.ZERO.with(pivot, Math.signum(selected));
		// Scaling by `1/size` makes the pivot component ±1, so `module+branch` advances exactly
		// one block along the pivot; aim (2,1,0) gives step (1,0.5,0).
		Vec3 branch = aim.scale(1/size).subtract(module);
		double limitRaw = pivot.choose(ray.x, ray.y, ray.z);
		double limit = Math.abs(limitRaw);
		// The step count is the hit distance along the pivot, rounded up on a block hit so the hit
		// block is covered, and rounded down on a miss.
		int segments = (int)(hit.getType()==HitResult.Type.BLOCK ? Math.ceil(limit) : Math.floor(limit));
		var source = level.damageSources().source(ModDamageTypes.AMS_CORE);

		for(int index = 0; index <= segments; index++){
			Vec3 segment = center.add(module.add(branch).scale(index));
			// Each test box is a one-block cube centred half a step ahead of the segment start.
			Vec3 testPosition = segment.add(module.add(branch).scale(.5));
			AABB box = new AABB(
					testPosition.subtract(.5, .5, .5),
					testPosition.add(.5, .5, .5));
			for(Entity entity : level.getEntities((Entity)null, box)){
				// Damage scales as spk*1e-6, so 5000000 SPK deals 5 damage to every entity in a
				// box.
				entity.hurtServer(level, source, spk*1.0e-6f);
				entity.igniteForSeconds(10);
			}
		}
	}
	/**
	 * The hit location, the SPK taken by the target and the SPK lost.
	 */
	public record Delivery(BlockHitResult hit, long accepted, long dissipated){}
}
