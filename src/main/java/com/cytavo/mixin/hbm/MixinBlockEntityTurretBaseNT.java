/*
 * Adds remote control and a per-turret mob filter to the turret base block entity. Control events
 * arrive through receiveEvent and switch the target categories, power and filter mode, while
 * setMobFilter replaces the listed entity types. The filter and its mode live in two added fields.
 * They are checked at the head of entityAcceptableTarget and saved and loaded with the entity's
 * other data. Each path that edits them calls markChanged only when a value actually differs.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.turret.TurretBaseNTBlockEntity;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.TurretMobFilter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TurretBaseNTBlockEntity.class)
public abstract class MixinBlockEntityTurretBaseNT implements BlockEntityControllable, TurretMobFilter {
	@Unique
	private boolean cytavo$blacklist = true;
	@Unique
	private final Set<Identifier> cytavo$mobFilter = new LinkedHashSet<>();

	@Override
	public List<String> getInEvents() {
		return List.of(
				"turret_set_target",
				"turret_switch"
		);
	}

	@Override
	public List<Identifier> mobFilter() {
		// Returns an unmodifiable snapshot, so later edits to the filter do not show through it.
		return List.copyOf(cytavo$mobFilter);
	}

	@Override
	public boolean blacklistMobFilter() {
		return cytavo$blacklist;
	}

	@Override
	public void setMobFilter(List<Identifier> types) {
		Set<Identifier> replacement = new LinkedHashSet<>(types);
		// Set equality ignores order, so passing [a, b] when the filter holds {b, a} returns here
		// without marking the turret changed. Input [a, b, a] becomes {a, b}.
		if (cytavo$mobFilter.equals(replacement))
			return;
		cytavo$mobFilter.clear();
		cytavo$mobFilter.addAll(replacement);
		((TurretBaseNTBlockEntity)(Object)this).markChanged();
	}

	@Override
	public void receiveEvent(BlockPos from, ControlEvent event) {
		TurretBaseNTBlockEntity turret = (TurretBaseNTBlockEntity)(Object)this;
		boolean changed = false;
		if (event.name.equals("turret_set_target")) {
			boolean players = event.get(ControlEvents.PLAYERS).value();
			boolean hostile = event.get(ControlEvents.HOSTILE).value();
			boolean passive = event.get(ControlEvents.PASSIVE).value();
			boolean machines = event.get(ControlEvents.MACHINES).value();
			// Compared before the setters run, because afterwards the fields would already match
			// the event.
			changed = turret.targetPlayers != players
					|| turret.targetMobs != hostile
					|| turret.targetAnimals != passive
					|| turret.targetMachines != machines;

			// The setters run even when nothing differs; only the markChanged call depends on
			// changed.
			turret.hbm$syncSet$TurretBaseNTBlockEntity$targetPlayers(players);
			turret.hbm$syncSet$TurretBaseNTBlockEntity$targetMobs(hostile);
			turret.hbm$syncSet$TurretBaseNTBlockEntity$targetAnimals(passive);
			turret.hbm$syncSet$TurretBaseNTBlockEntity$targetMachines(machines);
		} else if (event.name.equals("turret_switch")) {
			boolean active = event.get(ControlEvents.TURRET_IS_ON).value();
			boolean blacklist = event.get(ControlEvents.IS_BLACKLIST_FILTER).value();
			changed = turret.isOn != active
					|| cytavo$blacklist != blacklist;
			turret.hbm$syncSet$TurretBaseNTBlockEntity$isOn(active);
			cytavo$blacklist = blacklist;
		}
		// Event names other than the two in getInEvents leave changed false and do nothing.
		if (changed)
			turret.markChanged();
	}

	@Inject(method = "entityAcceptableTarget", at = @At("HEAD"), cancellable = true)
	private void cytavo$filterTarget(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// Only mobs are filtered, and an empty filter never refuses anything. A mob is refused
		// when being listed equals blacklist mode: blacklist on with a zombie listed gives true ==
		// true, refused; blacklist off with a zombie unlisted gives false == false, refused. In
		// all other cases the original check still decides.
		if (entity instanceof Mob && !cytavo$mobFilter.isEmpty()
				&& cytavo$mobFilter.contains(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())) == cytavo$blacklist)
			cir.setReturnValue(false);
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$loadFilter(ValueInput input, CallbackInfo ci) {
		// Missing keys fall back to blacklist mode and an empty filter. Clearing first keeps a
		// reload from merging with the old entries.
		cytavo$blacklist = input.getBooleanOr("cytavoBlacklistFilter", true);
		cytavo$mobFilter.clear();
		cytavo$mobFilter.addAll(input.read("cytavoMobFilter", Identifier.CODEC.listOf()).orElse(List.of()));
	}

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$saveFilter(ValueOutput output, CallbackInfo ci) {
		output.putBoolean("cytavoBlacklistFilter", cytavo$blacklist);
		output.store("cytavoMobFilter", Identifier.CODEC.listOf(), List.copyOf(cytavo$mobFilter));
	}
}
