/*
 * A tier-0 missile whose blast comes from a ChargeYield warhead field that stays all zeros until
 * arm is called. Through the Fuze interface the same yield decides airburst and interception,
 * overriding Airburst's item table, and detonate passes each component to ExplosionNukeCustom. The
 * seven components round-trip through save data under custom_ keys.
 */
package com.cytavo.entity.missile;

import com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity;
import com.hbm.entity.missile.MissileTier0Entity;
import com.hbm.explosion.ExplosionNukeCustom;
import com.hbm.explosion.assembly.ChargeYield;
import com.hbm.items.ModItems;
import com.cytavo.entity.CursedEntities;
import com.cytavo.items.CursedItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The custom warhead missile; it stays unarmed until {@link #arm} gives it a yield.
 */
public final class CustomNukeMissileEntity extends MissileTier0Entity implements Airburst.Fuze {
	private static final ChargeYield UNARMED = new ChargeYield(0, 0, 0, 0, 0, 0, 0);

	public CustomNukeMissileEntity(EntityType<? extends CustomNukeMissileEntity> type, Level level) {
		super(type, level);
	}

	private ChargeYield warhead = UNARMED;

	/** Arm the missile with the given yield. */
	public void arm(ChargeYield warhead) {
		this.warhead = warhead;
	}

	@Override
	public boolean detonatesInAir() {
		// Airbursts with any nuclear yield or at least 75 conventional, but a positive schrabidium
		// or antiMass value forces ground impact; e.g. conventional 80 with schrabidium 1 gives
		// false.
		return (warhead.nuclear() > 0 || warhead.conventional() >= 75) && warhead.schrabidium()<=0 && warhead.antiMass()<=0;
	}

	@Override
	public boolean survivesInterception() {
		// Same threshold without the schrabidium and antiMass exclusion, so conventional 80 with
		// antiMass 2 survives interception yet still bursts on impact.
		return warhead.conventional() >= 75 || warhead.nuclear() > 0;
	}

	@Override
	public void detonate(@Nullable BlockHitResult mop) {
		// The hit result is ignored; the blast is centred on the missile's current position.
		ExplosionNukeCustom.explodeCustom(level(), getX(), getY(), getZ(),
			warhead.conventional(), warhead.nuclear(), warhead.thermonuclear(), warhead.antimatter(),
			warhead.fallout(), warhead.schrabidium(), warhead.antiMass());
	}

	@Override
	public Item missileItem() {
		return CursedItems.MISSILE_CUSTOMNUKE.get();
	}

	public ItemStack rareDebris() {
		return new ItemStack(ModItems.CIRCUIT_CONTROLLER_ADVANCED.get(), 3);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Missing keys read as 0, so a save without warhead data loads unarmed; argument order
		// must match the ChargeYield constructor used by UNARMED.
		this.warhead = new ChargeYield(
			input.getFloatOr("custom_tnt", 0),
			input.getFloatOr("custom_nuke", 0),
			input.getFloatOr("custom_hydro", 0),
			input.getFloatOr("custom_amat", 0),
			input.getFloatOr("custom_dirty", 0),
			input.getFloatOr("custom_schrab", 0),
			input.getFloatOr("custom_euph", 0)
		);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput nbt) {
		super.addAdditionalSaveData(nbt);
		// Keys pair with the read side in the same order: tnt, nuke, hydro, amat, dirty, schrab,
		// euph.
		nbt.putFloat("custom_tnt", this.warhead.conventional());
		nbt.putFloat("custom_nuke", this.warhead.nuclear());
		nbt.putFloat("custom_hydro", this.warhead.thermonuclear());
		nbt.putFloat("custom_amat", this.warhead.antimatter());
		nbt.putFloat("custom_dirty", this.warhead.fallout());
		nbt.putFloat("custom_schrab", this.warhead.schrabidium());
		nbt.putFloat("custom_euph", this.warhead.antiMass());
	}

	/** Creates an unarmed missile for the launch platform. */
	public static final LaunchPlatformBlockEntity.ProjectileFactory LAUNCHER =
		level -> new CustomNukeMissileEntity(CursedEntities.ENTITY_MISSILE_CUSTOMNUKE.get(), level);
}
