/*
 * Takes over the reactor's server tick while ZirnoxMode is enabled. Each tick loads the tanks,
 * steps the rods and heats every fuel rod with neighbour flux scaled by how far the rods are out.
 * It then moves the heat the gas carries off into the hull, boils, cools and vents, recomputes
 * pressure, and either explodes or marks and syncs. The state lives in the cytavo$ fields; it is
 * saved under cytavo_zirnox and sent in sync unit 1, where tickClient animates the valve and
 * dials. The menu and control events change rods, compression and valve only through the cursed$
 * setters.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.cytavo.blockentity.machine.CursedZirnox;
import com.cytavo.blockentity.machine.ZirnoxFuelLayout;
import com.cytavo.blockentity.machine.ZirnoxMeltdown;
import com.cytavo.blockentity.machine.ZirnoxMode;
import com.cytavo.blockentity.machine.ZirnoxPhysics;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.CursedZirnoxMenu;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The Cursed Zirnox: the host's gas-cooled reactor run on the addon's fuel rods. The rods (0 fully
 * in, 100 fully out) let the neighbouring rods' flux through; the carbon dioxide carries the rods'
 * heat into the hull; the hull boils feedwater into steam of the compression level's grade; the
 * gas pressure follows the fill and the hull temperature and drops while the valve vents. Past
 * the hull's melting point, past the rated pressure or with a rod gone nuclear, the reactor blows.
 */
@Mixin(value = ReactorZirnoxBlockEntity.class, remap = false)
abstract class MixinReactorZirnox extends MachineBlockEntity implements CursedZirnox,BlockEntityControllable {
	/**
	 * Only satisfies the compiler for the MachineBlockEntity superclass; Mixin does not run a
	 * mixin's constructor.
	 */
	protected MixinReactorZirnox(BlockEntityType<?> type,BlockPos pos,BlockState state,int inventorySize) {
		super(type,pos,state,inventorySize);
	}

	/** Sync unit 1 (bit 2): the reactor state; the tanks travel in the host's unit 0. */
	@Unique private static final int CYTAVO_ZIRNOX_UNIT = 1;
	/** Rod heat that reaches the hull is spread over this much hull. */
	@Unique private static final double HULL_MASS = 8D;
	/** Hull degrees taken by one unit of boiling. */
	@Unique private static final double BOIL_COOLING = 2D;
	/** Plain-steam millibuckets from one unit of boiling. */
	@Unique private static final double STEAM_PER_BOIL = 1000D;
	/** Largest dial and valve positions the screen draws. */
	@Unique private static final int DIAL = 100;
	@Unique private static final int VALVE = 20;

	@Shadow @Final public FluidTankNTM water;
	@Shadow @Final public FluidTankNTM steam;
	@Shadow @Final public FluidTankNTM carbonDioxide;

	/**
	 * The current rod position, stepped one unit per tick toward cytavo$rodsTarget; 0 is fully in.
	 */
	@Unique private int cytavo$rods;
	@Unique private int cytavo$rodsTarget;
	/**
	 * Hull temperature, starting at 20 and never falling below it.
	 */
	@Unique private double cytavo$hull = 20D;
	/**
	 * Recomputed every tick from the gas fill and the hull; lastPressure keeps the previous tick's
	 * value.
	 */
	@Unique private double cytavo$pressure;
	@Unique private double cytavo$lastPressure;
	/**
	 * Compression level 0..3, which selects the steam grade and the water-to-steam scale.
	 */
	@Unique private int cytavo$compression = 2;
	@Unique private boolean cytavo$valveOpen;
	@Unique private double cytavo$averageFuelHeat;
	// Client-side animation.
	@Unique private int cytavo$valveLevel;
	@Unique private int cytavo$dialX;
	@Unique private int cytavo$dialY;

	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
	private void cytavo$tick(CallbackInfo ci) {
		if (!ZirnoxMode.enabled()) return;
		ci.cancel();
		ServerLevel server = (ServerLevel)this.level;
		// The tanks are loaded from their item slots before cooling and boiling read their fills.
		this.carbonDioxide.loadTank(24,25,this.inventory);
		this.water.loadTank(26,27,this.inventory);
		// A target of 60 starting from 20 takes 40 ticks to reach.
		if (this.cytavo$rods != this.cytavo$rodsTarget) this.cytavo$rods += Integer.signum(this.cytavo$rodsTarget-this.cytavo$rods);
		// The gas carries heat off the rods: a half-full loop cools at about 0.76 of a full one.
		double cooling = Math.pow(this.carbonDioxide.getFill()/(double)Math.max(this.carbonDioxide.getMaxFill(),1),0.4D);
		// Rods at 100 pass all incoming flux and rods at 0 pass none; at 25, each rod gets a
		// quarter.
		double withdrawn = this.cytavo$rods/100D;
		double absorbed = 0D;
		double heatSum = 0D;
		double neutrons = 0D;
		int fuels = 0;
		boolean nuclear = false;
		for (int slot = 0; slot < ZirnoxFuelLayout.FUEL_SLOTS; slot++) {
			ItemStack stack = this.inventory.get(slot);
			// Slots without an addon rod are skipped and add nothing to the average or the flux.
			if (!(stack.getItem() instanceof CytavoFuelItem rod)) continue;
			double incoming = ZirnoxFuelLayout.incoming((ReactorZirnoxBlockEntity)(Object)this,slot,rod)*withdrawn;
			CytavoFuelState state = rod.heat(stack,incoming,cooling,this.cytavo$hull,400D,1D/12D,1D);
			absorbed += state.cooled();
			heatSum += state.heat();
			neutrons += incoming;
			fuels++;
			nuclear |= state.nuclear();
			// A spent rod is swapped for its decay product; an empty result leaves the rod in
			// place.
			ItemStack decay = rod.decayProduct(stack);
			if (!decay.isEmpty()) this.inventory.set(slot,decay);
		}
		// Averaged only over the rods present, and 0 when there are none.
		this.cytavo$averageFuelHeat = fuels == 0 ? 0D : heatSum/fuels;
		if (neutrons > 0D) {
			// With 16 units of flux this is 16^0.65/2 ≈ 3.03, and the first argument is an eighth
			// of that.
			double radiation = Math.pow(neutrons,0.65D)/2D;
			RadiationSystemNT.incrementRad(server,this.worldPosition,radiation/8D,radiation);
		}
		// An absorbed 40 raises the hull by 40/8 = 5 degrees.
		this.cytavo$hull += absorbed/HULL_MASS;
		// Boiling comes after the rods' heat is added, so this tick's heat can already make steam.
		cytavo$boil();
		// The hull loses a little heat to its surroundings.
		this.cytavo$hull = Math.max(20D,this.cytavo$hull-(this.cytavo$hull-20D)*0.001D);
		// Venting uses the previous tick's pressure, since the new one is computed only
		// afterwards; the fill never goes below 0.
		if (this.cytavo$valveOpen)
			this.carbonDioxide.setFill(Math.max(0,this.carbonDioxide.getFill()-ZirnoxPhysics.vent(this.cytavo$pressure)));
		// Stored before the recompute, so cursed$lastPressure reports the previous tick's value.
		this.cytavo$lastPressure = this.cytavo$pressure;
		this.cytavo$pressure = ZirnoxPhysics.pressure(this.carbonDioxide.getFill(),this.cytavo$hull);
		// A rod gone nuclear, the hull at MELTING_POINT or pressure at MAX_PRESSURE all end the
		// tick in the explosion, skipping the change mark and the sync.
		if (nuclear || this.cytavo$hull >= MELTING_POINT || this.cytavo$pressure >= MAX_PRESSURE) {
			ZirnoxMeltdown.explode((ReactorZirnoxBlockEntity)(Object)this);
			return;
		}
		this.markChanged();
		// Every surviving tick sends both host unit 0 with the tanks and unit 1.
		this.syncUnitsChanged(1,1L|1L << CYTAVO_ZIRNOX_UNIT);
		this.networkPackNT(150);
	}

	/** Boils feedwater on the hull into steam of the current grade, as far as water and room allow. */
	@Unique
	private void cytavo$boil() {
		// With no feedwater there is no steam and no hull cooling from boiling.
		if (this.water.getFill() <= 0) return;
		double steamTemperature = NTMFluidProperties.get(this.steam.getTankType()).temperature();
		double boiling = ZirnoxPhysics.boiling(this.cytavo$hull,steamTemperature,this.water.getFill()/(double)this.water.getMaxFill());
		int scale = ZirnoxPhysics.compressionScale(this.cytavo$compression);
		// Boiling 0.5 at scale 4 asks for 0.5×1000/4 = 125 mB.
		int wanted = (int)(boiling*STEAM_PER_BOIL/scale);
		if (wanted <= 0) return;
		// The product is computed in long and capped at Integer.MAX_VALUE so a large fill cannot
		// overflow; 8000 mB of water at scale 4 allows 200,000.
		int fromWater = (int)Math.min(Integer.MAX_VALUE,(long)this.water.getFill()*100L/scale);
		// Steam is limited by what was wanted, what the water allows and the free room in the
		// steam tank.
		int produced = Math.min(wanted,Math.min(fromWater,this.steam.getMaxFill()-this.steam.getFill()));
		if (produced <= 0) return;
		// Water is charged by waterConsumed for the compression level and never taken below 0.
		this.water.setFill(Math.max(0,this.water.getFill()-ZirnoxPhysics.waterConsumed(produced,this.cytavo$compression)));
		this.steam.setFill(this.steam.getFill()+produced);
		// Cooling is scaled by the share actually produced, and wanted is positive here, so there
		// is no division by zero. Boiling 0.5 with 60 of 125 mB produced cools the hull by
		// 0.5×2×0.48 = 0.48 degrees.
		this.cytavo$hull -= boiling*BOIL_COOLING*produced/wanted;
	}

	@Override
	public void tickClient() {
		// The valve wheel and the dial needles swing toward the synced state.
		this.cytavo$valveLevel = cytavo$approach(this.cytavo$valveLevel,this.cytavo$valveOpen ? VALVE : 0,1);
		// At half MAX_PRESSURE the needle aims at 50; moving 5 per tick from 0, it gets there in
		// 10 ticks. The valve wheel moves 1 per tick and needs 20 ticks to open fully.
		this.cytavo$dialX = cytavo$approach(this.cytavo$dialX,(int)(Math.clamp(this.cytavo$pressure/MAX_PRESSURE,0D,1D)*DIAL),5);
		this.cytavo$dialY = cytavo$approach(this.cytavo$dialY,(int)(Math.clamp(this.cytavo$hull/MELTING_POINT,0D,1D)*DIAL),5);
	}

	@Unique
	private static int cytavo$approach(int value,int target,int step) {
		// Moves at most step toward target without passing it: 48 toward 50 by 5 gives 50.
		return value < target ? Math.min(target,value+step) : Math.max(target,value-step);
	}

	// ==================== CursedZirnox ====================

	@Override public int cursed$rods() { return this.cytavo$rods; }
	/**
	 * The target is what was asked for; cursed$rods is where the rods are now.
	 */
	@Override public int cursed$rodsTarget() { return this.cytavo$rodsTarget; }

	/** Targets outside 0..100 are refused. */
	@Override
	public boolean cursed$rodsTarget(int target) {
		if (target < 0 || target > 100) return false;
		// An unchanged target still returns true but triggers no change mark and no sync.
		if (this.cytavo$rodsTarget != target) {
			this.cytavo$rodsTarget = target;
			this.markChanged();
			// Only unit 1 is flagged, because no tank changed.
			this.syncUnitsChanged(-1,1L << CYTAVO_ZIRNOX_UNIT);
		}
		return true;
	}

	@Override public double cursed$hullTemperature() { return this.cytavo$hull; }
	@Override public double cursed$pressure() { return this.cytavo$pressure; }
	@Override public double cursed$lastPressure() { return this.cytavo$lastPressure; }
	@Override public int cursed$compression() { return this.cytavo$compression; }

	/** Levels 0..3; refused while the steam tank still holds steam of the old grade. */
	@Override
	public boolean cursed$compression(int level) {
		if (level < 0 || level > 3) return false;
		// Asking for the current level succeeds even while the tank holds steam.
		if (this.cytavo$compression == level) return true;
		if (this.steam.getFill() != 0) return false;
		this.cytavo$compression = level;
		// Retyping the steam tank changes host unit 0 data, which is why bit 0 is flagged along
		// with unit 1.
		this.steam.setTankType(ZirnoxPhysics.steam(level));
		this.markChanged();
		this.syncUnitsChanged(-1,1L|1L << CYTAVO_ZIRNOX_UNIT);
		return true;
	}

	@Override public boolean cursed$valveOpen() { return this.cytavo$valveOpen; }

	/** Returns whether the valve moved. */
	@Override
	public boolean cursed$valveOpen(boolean open) {
		// Returns false without marking anything when the valve is already in the requested state.
		if (this.cytavo$valveOpen == open) return false;
		this.cytavo$valveOpen = open;
		this.markChanged();
		this.syncUnitsChanged(-1,1L << CYTAVO_ZIRNOX_UNIT);
		return true;
	}

	@Override public double cursed$averageFuelHeat() { return this.cytavo$averageFuelHeat; }
	@Override public int cursed$valveLevel() { return this.cytavo$valveLevel; }
	@Override public int cursed$dialX() { return this.cytavo$dialX; }
	@Override public int cursed$dialY() { return this.cytavo$dialY; }

	// ==================== Control ====================

	@Override
	public List<String> getInEvents() {
		if (!ZirnoxMode.enabled()) return List.of();
		// Events are offered only while the mode is enabled; otherwise control networks see none.
		return List.of("zirnox_ctrl_set_level");
	}

	@Override
	public void receiveEvent(BlockPos from,ControlEvent e) {
		if (!ZirnoxMode.enabled()) return;
		if (e.name.equals("zirnox_ctrl_set_level"))
			this.cursed$rodsTarget(Math.clamp(Math.round(CEControlQueries.number(e,ControlEvents.LEVEL)),0,100));
	}

	@Override
	public Map<String,DataValue> getQueryData() {
		if (!ZirnoxMode.enabled()) return Map.of();
		// level reports the rods' current position, not the target.
		return Map.of(
				"temperature",new DataValueFloat((float)this.cytavo$hull),
				"pressure",new DataValueFloat((float)this.cytavo$pressure),
				"level",new DataValueFloat(this.cytavo$rods)
		);
	}

	// ==================== Slots, save, sync, menu ====================

	@Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
	private void cytavo$slot(int slot,ItemStack stack,CallbackInfoReturnable<Boolean> cir) {
		// The fuel channels take only the addon's rods.
		if (ZirnoxMode.enabled() && slot < ZirnoxFuelLayout.FUEL_SLOTS) cir.setReturnValue(stack.getItem() instanceof CytavoFuelItem);
	}

	/**
	 * Pressure, last pressure and average fuel heat are not saved; the first tick after loading
	 * recomputes pressure and the average.
	 */
	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$save(ValueOutput output,CallbackInfo ci) {
		ValueOutput child = output.child("cytavo_zirnox");
		child.putInt("rods",this.cytavo$rods);
		child.putInt("rods_target",this.cytavo$rodsTarget);
		child.putDouble("hull",this.cytavo$hull);
		child.putInt("compression",this.cytavo$compression);
		child.putBoolean("valve",this.cytavo$valveOpen);
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$load(ValueInput input,CallbackInfo ci) {
		// A save without the child keeps the field initializers. Each key's fallback matches its
		// initializer, such as hull 20 and compression 2.
		input.child("cytavo_zirnox").ifPresent(child -> {
			this.cytavo$rods = child.getIntOr("rods",0);
			this.cytavo$rodsTarget = child.getIntOr("rods_target",0);
			this.cytavo$hull = child.getDoubleOr("hull",20D);
			this.cytavo$compression = child.getIntOr("compression",2);
			this.cytavo$valveOpen = child.getBooleanOr("valve",false);
		});
	}

	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cytavo$mask(long mask) {
		// ORing in bit 2 keeps unit 1 in every sync pass the host makes.
		return mask|1L << CYTAVO_ZIRNOX_UNIT;
	}

	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$write(int unit,ByteBuf output,CallbackInfo ci) {
		if (unit != CYTAVO_ZIRNOX_UNIT) return;
		// readSyncUnit reads these back in the same order.
		output.writeInt(this.cytavo$rods);
		output.writeInt(this.cytavo$rodsTarget);
		output.writeDouble(this.cytavo$hull);
		output.writeDouble(this.cytavo$pressure);
		output.writeDouble(this.cytavo$lastPressure);
		output.writeInt(this.cytavo$compression);
		output.writeBoolean(this.cytavo$valveOpen);
		output.writeDouble(this.cytavo$averageFuelHeat);
		// Cancelling keeps the host's own handling of unit 1 from running.
		ci.cancel();
	}

	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$read(int unit,ByteBuf input,CallbackInfo ci) {
		if (unit != CYTAVO_ZIRNOX_UNIT) return;
		this.cytavo$rods = input.readInt();
		this.cytavo$rodsTarget = input.readInt();
		this.cytavo$hull = input.readDouble();
		this.cytavo$pressure = input.readDouble();
		this.cytavo$lastPressure = input.readDouble();
		this.cytavo$compression = input.readInt();
		this.cytavo$valveOpen = input.readBoolean();
		this.cytavo$averageFuelHeat = input.readDouble();
		// The host's read for unit 1 is skipped, so only these eight values are consumed.
		ci.cancel();
	}

	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
	private void cytavo$menu(int syncId,Inventory inventory,Player player,CallbackInfoReturnable<AbstractContainerMenu> cir) {
		// With the mode off the host's menu is used.
		if (ZirnoxMode.enabled())
			cir.setReturnValue(new CursedZirnoxMenu(syncId,inventory,(ReactorZirnoxBlockEntity)(Object)this));
	}
}
