/*
 * Extends the finite corium block with immersion fog values and reworked flow, displacement and
 * contact. The tick waits while any position in the 3x3 around the block is in an unloaded chunk,
 * otherwise runs the parent flow and then CoriumReactions.afterFlow. Displacement is a random roll
 * weighted by the target's explosion resistance. Entity contact, placement and neighbour changes
 * go to CoriumReactions, and client animation adds CoriumDisplayEffects after the parent's
 * effects. Displacement and reaction rolls share one generator per block instance.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.blocks.fluid.FiniteFluidBlock;
import com.cytavo.inventory.fluid.CoriumDisplayEffects;
import com.cytavo.inventory.fluid.CoriumReactions;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FiniteCoriumBlock.class, remap = false)
public abstract class MixinBlockCoriumFinite extends FiniteFluidBlock implements CursedImmersionFluid {
	/**
	 * One generator per block instance, shared by every corium position, separate from the tick's
	 * rand.
	 */
	@Unique
	private final RandomSource cytavo$reactionRandom = RandomSource.create();
	/**
	 * Each channel byte is divided by 255 to give a 0 to 1 colour component.
	 */
	@Unique
	private static final Vec3 cytavo$coriumFog = new Vec3(
			0x34 / 255f,
			0x34 / 255f,
			0x35 / 255f
	);

	@Override
	public Vec3 immersionFogColor() {
		return cytavo$coriumFog;
	}
	@Override
	public float immersionFogDensity() {
		return 2f;
	}

	@Override
	public double immersionHeight(BlockState state, BlockGetter level, BlockPos pos) {
		// Uses the top Y of the shape fluidPickShape returns for this state, so the height follows
		// that shape rather than a full block.
		return fluidPickShape(state, false).max(Direction.Axis.Y);
	}

	/**
	 * Exists only so the class compiles as a FiniteFluidBlock subclass with access to its super
	 * methods.
	 */
	private MixinBlockCoriumFinite(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Inject(method = "updateTick", at = @At("HEAD"), cancellable = true)
	private void cytavo$coriumTick(BlockState state,ServerLevel world,BlockPos pos,RandomSource rand,CallbackInfo ci) {
		for(int x = -1; x <= 1; x++)
			for(int z = -1; z <= 1; z++) {
				// The offsets include pos itself; one unloaded position reschedules this tick
				// after flowDelay and skips all flow for now.
				if(!world.hasChunkAt(pos.offset(x,0,z))) {
					world.scheduleTick(pos,this,this.flowDelay());
					ci.cancel();
					return;
				}
			}

		// Runs the superclass flow; the cancel below keeps the original corium tick body from also
		// running.
		super.updateTick(state,world,pos,rand);
		CoriumReactions.afterFlow(world,pos,this,false,rand,this.cytavo$reactionRandom);
		ci.cancel();
	}

	@Inject(method = "canDisplace", at = @At("HEAD"), cancellable = true)
	private void cytavo$coriumDisplacement(Level level,BlockPos pos,CallbackInfoReturnable<Boolean> cir) {
		if(this.cytavo$reactionRandom.nextInt(3) == 0) { // 1/3 chance
			cir.setReturnValue(false);
			return;
		}

		BlockState var = level.getBlockState(pos);
		// Liquids pass the remaining two-thirds of rolls without a hardness check.
		if(this.isLiquid(var)) {
			cir.setReturnValue(true);
			return;
		}

		// Resistance 4 gives sqrt 2 times 3 = 6, so nextInt(6) succeeds 1 in 6, about 1 in 9
		// overall; any resistance below 1/9 gives bHard under 1 and always displaces.
		float bHard = (float) (Math.sqrt(var.getBlock().getExplosionResistance()) * 3);
		cir.setReturnValue(bHard < 1f || this.cytavo$reactionRandom.nextInt(Math.max(1,(int)bHard)) == 0);
	}

	@Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
	private void cytavo$coriumCollision(BlockState state,Level level,BlockPos pos,Entity entity,InsideBlockEffectApplier applier,boolean touchingSide,CallbackInfo ci) {
		// Only CoriumReactions.collide handles entities inside; the applier and touchingSide are
		// unused and the original entityInside never runs.
		CoriumReactions.collide(state,level,entity);
		ci.cancel();
	}

	@Override
	public void animateTick(BlockState state,Level level,BlockPos pos,RandomSource rand) {
		super.animateTick(state,level
				,pos,rand);
		// Runs after the parent's effects on each client animation tick.
		CoriumDisplayEffects.animate(level,pos,rand,false);
	}

	@Override
	protected void onPlace(BlockState state,Level level,BlockPos pos,BlockState oldState,boolean isMoving) {
		super.onPlace(state,level,pos,oldState,isMoving);
		// Checks contact reactions as soon as corium is placed, not only on its next tick.
		CoriumReactions.contact(level,pos,this);
	}

	@Override
	protected void neighborChanged(BlockState state,Level level,BlockPos pos,Block neighborBlock,@Nullable Orientation orientation,boolean movedByPiston) {
		super.neighborChanged(state,level,pos,neighborBlock,orientation,movedByPiston);
		// Neighbour changes re-run the same contact check, so newly adjacent blocks react without
		// waiting for flow.
		CoriumReactions.contact(level,pos,this);
	}
}
