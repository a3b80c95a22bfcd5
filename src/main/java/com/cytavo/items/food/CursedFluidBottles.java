/*
 * Applies the effects of drinking a bottled fluid and drives the retching that heavy doses cause.
 * drink reads the fluid's properties for heat or cold damage, toxin effects, corrosion, radiation,
 * food for players and poison damage. A large non-fatal dose queues a ten-tick retch counter and
 * puts the entity in its level's retching set. tick counts those counters down each pre-tick,
 * while left and arrived keep the set right as entities leave or enter a level.
 */
package com.cytavo.items.food;

import com.hbm.extprop.LivingHazards;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.CorrosiveTrait;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.inventory.fluid.trait.PollutingTrait;
import com.hbm.inventory.fluid.trait.RadiationReleaseTrait;
import com.hbm.inventory.fluid.trait.ToxinTrait;
import com.hbm.items.CreativeContents;
import com.hbm.particle.EffectKinds;
import com.hbm.particle.helper.ParticleCreators;
import com.hbm.platform.ServerEvents;
import com.hbm.sound.ModSounds;
import com.hbm.util.ContaminationUtil;
import com.cytavo.items.CursedCreativeContents;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;

public final class CursedFluidBottles {
	public static final ResourceKey<DamageType> DRINK_HOT = key("drink_hot");
	public static final ResourceKey<DamageType> DRINK_CRYO = key("drink_cryo");
	public static final ResourceKey<DamageType> DRINK_ACID = key("drink_acid");
	public static final ResourceKey<DamageType> POISON = key("poison");
	private CursedFluidBottles() {}
	private static ResourceKey<DamageType> key(String path) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("cytavo",path));
	}
	public static void register() {
		// Bottles go into the control tab before the dineutron entry, in fluid display order, only
		// for fluids FluidBottleItem can hold.
		CursedCreativeContents.insertAllBefore(
				CreativeContents.Tab.CONTROL,
				Identifier.parse("cytavo:particle_dineutron"),
				out -> {
					for (Fluid fluid : NTMFluids.displayOrder()) {
						if (FluidBottleItem.holds(fluid))
							out.accept(FluidBottleItem.of(fluid));
					}
				}
		);
		Consumer<MinecraftServer> callback = CursedFluidBottles::tick;
		ServerEvents.TICK_PRE.add(callback);
	}
	public static void tick(MinecraftServer server) {
		// Frozen or stepping tick rates pause the counters.
		if (!server.tickRateManager().runsNormally()) return;
		for (ServerLevel level : server.getAllLevels()) {
			ReferenceLinkedOpenHashSet<LivingEntity> retching = level.cytavo$retching();
			for (var iterator = retching.iterator(); iterator.hasNext();) {
				LivingEntity entity = iterator.next();
				IntArrayList c = entity.cursed$retches();
				// Runs backwards so removeInt leaves unvisited indices in place; each counter
				// gives one vomit burst per tick, so two queued doses vomit twice.
				for (int i = c.size() - 1; i >= 0; i--) {
					ParticleCreators.vomit(level,entity, EffectKinds.VomitMode.NORMAL,15);
					int left = c.getInt(i) - 1;
					if (left == 0)
						c.removeInt(i);
					else
						c.set(i,left);
				}
				if (c.isEmpty())
					iterator.remove();
			}
		}
	}
	public static void left(LivingEntity entity, Entity.RemovalReason reason) {
		IntArrayList c = entity.cursed$retches();
		if (c.isEmpty()) return;
		((ServerLevel)entity.level()).cytavo$retching().remove(entity);
		// On a dimension change the counters are kept so arrived can re-add the entity in the new
		// level; any other removal discards them.
		if (reason != Entity.RemovalReason.CHANGED_DIMENSION) c.clear();
	}
	public static void arrived(ServerLevel level,LivingEntity entity) {
		if (!entity.cursed$retches().isEmpty())
			level.cytavo$retching().add(entity);
	}
	public static void drink(ServerLevel level,LivingEntity entity,Fluid fluid) {
		NTMFluidProperty property = NTMFluidProperties.get(fluid);
		if (property == null) return;

		int temperature = property.temperature();
		if (temperature > 60) {
			// Heat damage rises from 60 degrees: 460 gives 400/400*20 = 20, and above 300 the
			// entity also burns, e.g. 400 for 100/50+3 = 5 seconds; cold below -20 scales the same
			// way over 200, so -220 gives 20.
			entity.hurtServer(level,level.damageSources().source(DRINK_HOT),((temperature - 60) / 400f) * 20);
			if (temperature > 300)
				entity.igniteForSeconds((int)((temperature - 300) / 50f + 3));
		} else if (temperature < -20)
			entity.hurtServer(level,level.damageSources().source(DRINK_CRYO), ((-(temperature + 20)) / 200f) * 20);

		ToxinTrait toxin = property.getTrait(ToxinTrait.class);
		if (toxin != null) {
			for (var dose : toxin.doses()) {
				if (dose instanceof ToxinTrait.Afflict effects) {
					for (var effect : effects.effects()) {
						entity.addEffect(new MobEffectInstance(
								effect.getEffect(),
								effect.getDuration(),
								effect.getAmplifier()
						));
					}
				}
			}
		}

		CorrosiveTrait corrosive = property.getTrait(CorrosiveTrait.class);
		if (corrosive != null)
			entity.hurtServer(level,level.damageSources().source(DRINK_ACID),corrosive.rating()/3f);

		RadiationReleaseTrait radiation = property.getTrait(RadiationReleaseTrait.class);
		if (radiation != null)
			ContaminationUtil.contaminate(entity, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.CREATIVE, radiation.perMb() * 333f);

		if (entity instanceof Player player) {
			int fill = 2;
			if (property.hasTrait(FluidTraitSimple.FT_Delicious.class)) {
				fill += 3;
			}
			// Both food and saturation arguments are fill: 2, or 5 for delicious fluids.
			player.getFoodData().eat(fill,fill);
		}

		float damage = property.nfpaHealth() * 5;

		PollutingTrait polluting = property.getTrait(PollutingTrait.class);
		if (polluting != null) {
			float poisoning = 0;
			float coal = 0;
			float asbestos = 0;
			for (var entry : polluting.spilled().entrySet()) {
				// Spill amounts are scaled by 1000 before the weights, so a poison value of 0.01
				// adds 10*50 = 500; pollution replaces the NFPA base only if larger.
				float value = entry.getValue() * 1000;
				switch (entry.getKey()) {
					case POISON -> poisoning += value*50;
					case SOOT -> {
						poisoning += value*10;
						coal += value*20;
					}
					case FALLOUT -> {
						poisoning += value*20;
						asbestos += value*20;
					}
					case HEAVYMETAL -> poisoning += value*70;
				}
			}
			if (coal >= 1)
				LivingHazards.addBlackLung(entity,(int)coal);
			if (asbestos >= 1)
				LivingHazards.addAsbestos(entity,(int)asbestos);
			damage = Math.max(damage,poisoning);
		}

		damage *= 1.5f;
		boolean fatal = entity.getHealth() <= damage/1.5;

		// Inflated damage of 12.5 or more (base of about 8.33 or more) that is not fatal against
		// base damage triggers retching and drops back to base; otherwise the inflated value
		// stands, so base 15 with 20 health retches and takes 15, but with 10 health takes 22.5.
		if (damage >= 12.5 && !fatal) {
			damage /= 1.5f;
			entity.cursed$retches().add(10);
			level.cytavo$retching().add(entity);
			level.playSound(null,Mth.floor(entity.getX()),Mth.floor(entity.getY()),Mth.floor(entity.getZ()), ModSounds.PLAYER_VOMIT.get(), SoundSource.NEUTRAL,1,1);
			entity.addEffect(new MobEffectInstance(MobEffects.HUNGER,60,19));
		}
		if (damage >= .05) {
			entity.hurtServer(level,level.damageSources().source(POISON),damage);
			// Poison lasts damage*20 ticks with amplifier damage/5-1 floored at 0, so 15 damage
			// gives 300 ticks at amplifier 2.
			entity.addEffect(new MobEffectInstance(MobEffects.POISON,(int)(damage*20),(int)Math.max(0,(damage / 5 - 1))));
		}
	}
}
