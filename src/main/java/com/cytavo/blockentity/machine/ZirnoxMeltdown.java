/*
 * Destroys a Zirnox reactor in one server-side call. It empties the slots while noting the
 * highest-priority Cytavo fuel, plays blast effects, replaces the machine with its wreck, throws
 * debris and records the detonation for nearby players. The fuel found decides the aftermath: with
 * no fuel, a fallout sphere and radiation are added; flash fuels and balefire each trigger a nuke,
 * with a different radius for each. priority ranks a fuel, and debris launches one fragment.
 */
package com.cytavo.blockentity.machine;

import com.hbm.advancement.AwardRegions;
import com.hbm.advancement.DetonationTrigger;
import com.hbm.advancement.HbmCriteria;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.DestroyedZirnoxBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.data.MobData;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.projectile.ZirnoxDebrisEntity;
import com.hbm.explosion.BlockConversionTable;
import com.hbm.extprop.PlayerState;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.particle.helper.ExplosionCreator;
import com.hbm.sound.ModSounds;
import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** Cytavo Zirnox catastrophe effects, presentation and advancement derivation. */
public final class ZirnoxMeltdown {
	private ZirnoxMeltdown() { }

	public static void explode(ReactorZirnoxBlockEntity reactor) {
		// The cast requires this to run on the server level.
		ServerLevel level = (ServerLevel) reactor.getLevel();
		BlockPos be = reactor.getBlockPos();
		// Facing is read now because the core block is replaced by the wreck later.
		Direction facing = reactor.getBlockState().getValue(MultiblockCoreBlock.FACING);
		CytavoFuelItem most = null;
		for (int i = 0; i < reactor.getContainerSize(); i++) {
			ItemStack st = reactor.getItem(i);
			// Only a strictly higher priority replaces the choice, so among equal ranks the lowest
			// slot wins; every slot is cleared whether or not it holds fuel.
			if (st.getItem() instanceof CytavoFuelItem fuel && (most == null || priority(fuel) > priority(most)))
				most = fuel;
			reactor.setItem(i, ItemStack.EMPTY);
		}
		ExplosionCreator.composeEffectRBMKMush(level, be.getX() + .5, be.getY() + .5, be.getZ() + .5, 4);
		MultiblockCoreBlock.withoutTeardown(() -> {
			// Clears a 5 by 5 column two to five blocks above the core, inside withoutTeardown
			// like the wreck placement below.
			for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = 2; y <= 5; y++)
				level.setBlock(be.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
		});
		level.playSound(null, be.getX() + .5, be.getY() + 2.5, be.getZ() + .5, ModSounds.RBMK_EXPLOSION.get(), SoundSource.BLOCKS, 50f, 1f);
		// With no Cytavo fuel at all, the blast lays a fallout sphere and adds radiation. Fuel of
		// priority 0 skips both this and the nuke below.
		if (most == null) {
			BlockConversionTable.FALLOUT.sphere(level, be, 35, level.getRandom());
			RadiationSystemNT.incrementRad(level, be, 3000d, 4000d);
		} else if (priority(most) > 0) {
			// Balefire, priority 20, gets the 45 radius and the bale variant; flash fuels get 27.
			float radius = priority(most) == 20 ? 45f : 27f;
			if (priority(most) == 20) NukeTorexEntity.statFacBale(level, be.getX() + .5, be.getY() + .5, be.getZ() + .5, radius);
			else NukeTorexEntity.statFac(level, be.getX() + .5, be.getY() + .5, be.getZ() + .5, radius);
		}
		MultiblockCoreBlock.withoutTeardown(() -> {
			DestroyedZirnoxBlock wreck = (DestroyedZirnoxBlock) ModBlocks.ZIRNOX_DESTROYED.get();
			level.setBlock(be, wreck.defaultBlockState().setValue(MultiblockCoreBlock.FACING, facing), 3);
			wreck.fillSpace(level, be, facing);
		});
		// Explosion of power 24, two and a half blocks above the core, without fire.
		level.explode(null, be.getX() + .5, be.getY() + 2.5, be.getZ() + .5, 24f, false, Level.ExplosionInteraction.BLOCK);
		// 152 fragments in all: 2 exchangers, 50 each of concrete and blank, 30 shrapnel, and 10
		// each of element and graphite.
		for (int i = 0; i < 2; i++) debris(level, be, ZirnoxDebrisEntity.DebrisType.EXCHANGER);
		for (int i = 0; i < 50; i++) {
			debris(level, be, ZirnoxDebrisEntity.DebrisType.CONCRETE);
			debris(level, be, ZirnoxDebrisEntity.DebrisType.BLANK);
		}
		for (int i = 0; i < 30; i++) debris(level, be, ZirnoxDebrisEntity.DebrisType.SHRAPNEL);
		for (int i = 0; i < 10; i++) {
			debris(level, be, ZirnoxDebrisEntity.DebrisType.ELEMENT);
			debris(level, be, ZirnoxDebrisEntity.DebrisType.GRAPHITE);
		}
		// Players within 100 blocks of the core's box get the detonation criterion; the rad mark
		// is set only when elementals are enabled.
		AwardRegions.nearby(level, new AABB(be).inflate(100), player -> {
			HbmCriteria.detonation(player, DetonationTrigger.Kind.ZIRNOX);
			if (MobData.ENABLE_ELEMENTALS.get()) PlayerState.getOrCreate(player).radMark = true;
		});
	}

	/** Explosion priority of a fuel: 20 for balefire, 10 for flash fuels, 0 otherwise. */
	public static int priority(CytavoFuelItem item) {
		// Any function string not listed ranks 0.
		return switch (item.definition.function) {
			case "flashgold", "flashlead" -> 10;
			case "balefire", "blazingbalefire" -> 20;
			default -> 0;
		};
	}

	private static void debris(ServerLevel level, BlockPos be, ZirnoxDebrisEntity.DebrisType type) {
		ZirnoxDebrisEntity entity = new ZirnoxDebrisEntity(level, be.getX() + .5, be.getY() + 4, be.getZ() + .5, type);
		RandomSource random = level.getRandom();
		// Horizontal speed is Gaussian with spread 0.75 on the world x and z axes, whatever the
		// names say; upward speed runs from 0.01 to 1.26.
		double forward = random.nextGaussian() * .75;
		double right = random.nextGaussian() * .75;
		double up = .01 + random.nextDouble() * 1.25;
		if (type == ZirnoxDebrisEntity.DebrisType.CONCRETE) {
			// Concrete flies narrower and higher, with a quarter of the sideways spread and up to
			// one more unit of lift.
			forward *= .25; up += random.nextDouble(); right *= .25;
		}
		if (type == ZirnoxDebrisEntity.DebrisType.EXCHANGER) {
			// Exchangers are pushed half a unit toward +x and +z and keep only a tenth of their
			// lift.
			forward += .5; up *= .1; right += .5;
		}
		entity.setDeltaMovement(forward, up, right);
		level.addFreshEntity(entity);
	}
}
