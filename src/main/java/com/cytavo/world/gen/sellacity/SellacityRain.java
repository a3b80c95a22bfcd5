package com.cytavo.world.gen.sellacity;

import com.hbm.util.ContaminationUtil;
import com.cytavo.world.CursedWorldServerConfig;
import com.cytavo.world.biome.CursedBiomes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;

/**
 * Poison and radiation from rain over the Barrens and Ruins, and periodic digamma
 * exposure under open sky in the Digamma Crater or when global digamma is enabled.
 */
public final class SellacityRain {
	private SellacityRain() { }

	/** Applies the effects for one entity. */
	public static void tick(LivingEntity entity) {
		if (!(entity.level() instanceof ServerLevel level) || entity.isSpectator())
			return;
		// Samples just below the top of the bounding box. The check below covers every chunk
		// within two blocks on x and z.
		BlockPos pos = BlockPos.containing(entity.getX(), entity.getY() + entity.getBbHeight() - 0.1, entity.getZ());
		// Skip while any nearby chunk is not loaded.
		for (int cx = pos.getX()-2>>4; cx <= pos.getX()+2>>4; cx++)
			for (int cz = pos.getZ()-2>>4; cz <= pos.getZ()+2>>4; cz++)
				if (level.getChunkSource().getChunkNow(cx,cz)==null) return;
		Holder<Biome> biome = level.getBiome(pos);
		if (biome.is(CursedBiomes.BARRENS) || biome.is(CursedBiomes.RUINS)) {
			if (!level.isRainingAt(pos))
				return;
			MobEffectInstance poisoning = entity.getEffect(MobEffects.POISON);
			// Refreshed only when five or fewer ticks remain, so the 35-tick, amplifier-1 effect
			// is not restarted every tick.
			if (poisoning == null || poisoning.getDuration() <= 5)
				entity.addEffect(new MobEffectInstance(MobEffects.POISON, 35, 1, false, false));
			ContaminationUtil.contaminate(entity, ContaminationUtil.HazardType.RADIATION,
					ContaminationUtil.ContaminationType.CREATIVE, 0.5);
		}
		else if (biome.is(CursedBiomes.DIGAMMA_CRATER) || CursedWorldServerConfig.globalDigamma()) {
			// Fires once every 70 ticks, on tick counts 1, 71, 141 and so on.
			if (Math.floorMod(level.getServer().getTickCount()-1, 70) == 0 && level.canSeeSky(pos)) {
				ContaminationUtil.contaminate(entity, ContaminationUtil.HazardType.DIGAMMA,
						ContaminationUtil.ContaminationType.CREATIVE, 0.01F+level.getRandom().nextFloat()*0.02F);
			}
		}
	}
}
