/*
 * Extends the server level with per-level state for the mod's machines, hazards and world
 * generation, and hooks several vanilla paths. Lazily built objects (debris collapses, geometry
 * index, road map, cell faces) are created on their first request and reused afterwards, while the
 * matching IfPresent accessors let callers look without creating anything. The eagerly allocated
 * collections, and the nullable slots that outside code fills through one-argument setters, are
 * handed out by reference, so every caller shares and mutates the same instances for the level's
 * lifetime. Neighbour-update hooks notify the multiblock assemblies and the seismic state before
 * vanilla propagates each update, and teleport arrival passes living entities on to the cursed
 * hazards.
 */
package com.cytavo.mixin;

import com.hbm.world.biome.NtmBiomes;
import com.cytavo.blockentity.machine.MeteorDiverterBlockEntity;
import com.cytavo.blockentity.machine.SlopAssembly;
import com.cytavo.blockentity.machine.WelderWetness;
import com.cytavo.blockentity.machine.WindChunkClaims;
import com.cytavo.blockentity.machine.ams.AMSLinks;
import com.cytavo.blockentity.machine.apr.APRAssembly;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyIndex;
import com.cytavo.blockentity.machine.pwr.PWRDebrisCollapses;
import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.blockentity.machine.pwr.PWRLevelAccess;
import com.cytavo.blockentity.network.OrdinaryAntimatter;
import com.cytavo.blocks.generic.OilyCoalMining;
import com.cytavo.capability.CellFaces;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.extprop.CursedLevelState;
import com.cytavo.handler.seismic.SeismicWorldState;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.items.food.CursedFluidBottles;
import com.cytavo.items.special.DigammaJukebox;
import com.cytavo.potion.CursedSkinDamage;
import com.cytavo.world.CursedCraterAuraLevel;
import com.cytavo.world.gen.sellacity.SellacityRoadMap;
import com.cytavo.world.gen.sellacity.SellacityWorldgenLevel;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class MixinServerLevel implements PWRLevelAccess, SellacityWorldgenLevel, CursedCraterAuraLevel, CursedLevelState {
	/**
	 * Stays null until the first cytavo$pwrCollapses() call creates it.
	 */
	@Unique private @Nullable PWRDebrisCollapses cytavo$pwrCollapses;
	@Unique private @Nullable PWRGeometryIndex cytavo$pwrGeometry;

	/// Lets the jukebox rewrite the data of a level event before it is sent.
	@ModifyVariable(method = "levelEvent", at = @At("HEAD"), argsOnly = true, ordinal = 1)
	private int cytavo$record(int data, @Local(argsOnly = true, ordinal = 0) int event,
							  @Local(argsOnly = true) BlockPos position) {
		// ordinal = 1 picks the second int parameter of levelEvent, the data value, and whatever
		// this returns replaces it for the rest of the method; the first int, the event id, is
		// only read through @Local.
		return DigammaJukebox.playbackData((ServerLevel) (Object) this, event, position, data);
	}

	/**
	 * Builds the collapse tracker bound to this level on the first call and returns that same
	 * instance on every later call; unlike the road map, there is no locking here.
	 */
	@Override public PWRDebrisCollapses cytavo$pwrCollapses() {
		if (cytavo$pwrCollapses == null)
			cytavo$pwrCollapses = new PWRDebrisCollapses((ServerLevel) (Object) this);
		return cytavo$pwrCollapses;
	}
	/**
	 * Returns null until cytavo$pwrCollapses() has run once.
	 */
	@Override public @Nullable PWRDebrisCollapses cytavo$pwrCollapsesIfPresent() {
		return cytavo$pwrCollapses;
	}

	/**
	 * Same lazy pattern as the collapse tracker, but the geometry index is built without a level
	 * reference.
	 */
	@Override public PWRGeometryIndex cytavo$pwrGeometry() {
		if (cytavo$pwrGeometry == null)
			cytavo$pwrGeometry = new PWRGeometryIndex();
		return cytavo$pwrGeometry;
	}

	/**
	 * Returns null until cytavo$pwrGeometry() has created the index, so checks made here never
	 * allocate it.
	 */
	@Override public @Nullable PWRGeometryIndex cytavo$pwrGeometryIfPresent() {
		return cytavo$pwrGeometry;
	}
	/// Tells the multiblock geometry indexes about a block change at the updated position.
	@Inject(method = "updateNeighborsAt(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/world/level/redstone/Orientation;)V",
		at = @At("HEAD"))
	private void cytavo$reactorBulkGeometry(BlockPos pos, Block neighbor, @Nullable Orientation orientation, CallbackInfo ci) {
		// Runs at HEAD, so all five indexes hear of the change before vanilla notifies any
		// neighbour.
		ServerLevel self = (ServerLevel) (Object) this;
		APRAssembly.changed(self, pos);
		AMSLinks.changed(self, pos);
		SlopAssembly.changed(self, pos);
		PWRGeometryIndex.changed(self, pos);
		WelderWetness.changed(self, pos);
	}
	/**
	 * Same five notifications for the variant that skips one face; the skipped direction is not
	 * passed on, so each index treats the position as changed whichever face is excluded.
	 */
	@Inject(method = "updateNeighborsAtExceptFromFacing(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/core/Direction;Lnet/minecraft/world/level/redstone/Orientation;)V",
		at = @At("HEAD"))
	private void cytavo$reactorPartialNeighbors(BlockPos pos, Block neighbor, Direction skip,
		@Nullable Orientation orientation, CallbackInfo ci) {
		ServerLevel self = (ServerLevel) (Object) this;
		APRAssembly.changed(self, pos);
		AMSLinks.changed(self, pos);
		SlopAssembly.changed(self, pos);
		PWRGeometryIndex.changed(self, pos);
		WelderWetness.changed(self, pos);
	}

	/**
	 * volatile, so a thread that reads a non-null reference without taking the lock sees a fully
	 * built map; this pairs with the double-checked locking below.
	 */
	@Unique private volatile SellacityRoadMap cytavo$roads;

	@Override public SellacityRoadMap cytavo$sellacityRoads() {
		// A single volatile read serves the fast path once the map exists.
		var existing = cytavo$roads;
		if (existing != null)
			return existing;
		synchronized (this) {
			// The second check under the lock stops two racing threads from each building a map.
			if (cytavo$roads == null) {
				var level = (ServerLevel) (Object) this;
				var dimension = level.dimension();
				// Overworld gets salt 0, the Nether -1 and the End 1; any other dimension uses the
				// hash of its identifier string, so one seed yields a different road layout per
				// dimension unless a custom identifier happens to hash to 0, -1 or 1.
				int salt = dimension == Level.OVERWORLD ? 0
					: dimension == Level.NETHER ? -1 : dimension == Level.END ? 1
					: dimension.identifier().toString().hashCode();
				cytavo$roads = new SellacityRoadMap(level.getSeed(), salt);
			}
			return cytavo$roads;
		}
	}
	/**
	 * Fires just before each call to CollectingNeighborUpdater.updateNeighborsAtExceptFromFacing
	 * inside updateNeighborsAt; without an ordinal it matches every such call in the method.
	 */
	@Inject(method = "updateNeighborsAt(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/world/level/redstone/Orientation;)V", at = @At(
		value = "INVOKE",
		target = "Lnet/minecraft/world/level/redstone/CollectingNeighborUpdater;updateNeighborsAtExceptFromFacing(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/core/Direction;Lnet/minecraft/world/level/redstone/Orientation;)V"
	))
	private void cytavo$neighbors(BlockPos pos,
								  Block block,
								  Orientation orientation,
								  CallbackInfo ci) {
		// null as the direction, because this path excludes no face.
		SeismicWorldState.neighbors(
			(ServerLevel) (Object) this,
			pos,
			null
		);
	}

	/**
	 * The same injection point in the excluding variant; the excluded facing is passed through to
	 * the seismic state.
	 */
	@Inject(method = "updateNeighborsAtExceptFromFacing", at = @At(
		value = "INVOKE",
		target = "Lnet/minecraft/world/level/redstone/CollectingNeighborUpdater;updateNeighborsAtExceptFromFacing(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/core/Direction;Lnet/minecraft/world/level/redstone/Orientation;)V"
	))
	private void cytavo$except(BlockPos pos,
							   Block block,
							   Direction facing,
							   Orientation orientation,
							   CallbackInfo ci) {
		SeismicWorldState.neighbors(
			(ServerLevel) (Object) this,
			pos,
			facing
		);
	}

	/**
	 * At HEAD, so OilyCoalMining sees each progress value before vanilla handles it.
	 */
	@Inject(method = "destroyBlockProgress", at = @At("HEAD"))
	private void cytavo$progress(int breakerId, BlockPos pos, int progress, CallbackInfo ci) {
		OilyCoalMining.progress((ServerLevel) (Object) this, breakerId, pos, progress);
	}

	/**
	 * Set after the generator has been inspected, so the biome-source scan happens only on the
	 * first aura$generatedCrater call.
	 */
	@Unique private boolean cytavo$checkedGenerator;
	/**
	 * Biome manager that resolves from the generator's biome source rather than from stored chunk
	 * biomes; it stays null when that source can never yield a crater biome.
	 */
	@Unique private BiomeManager cytavo$generatedBiomes;

	@Override public boolean aura$generatedCrater(BlockPos position) {
		// First call only: if neither crater biome is possible, this returns false and leaves
		// cytavo$generatedBiomes null, so every later call stops at the null check and returns
		// false without rescanning.
		if (!cytavo$checkedGenerator) {
			cytavo$checkedGenerator = true;
			var level = (ServerLevel) (Object) this;
			BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
			if (source.possibleBiomes().stream().noneMatch(biome -> biome.is(NtmBiomes.CRATER) || biome.is(NtmBiomes.CRATER_INNER)))
				return false;
			RandomState sampler = level.getChunkSource().randomState();
			// The caching resolver samples noise with the level's random state, so lookups give
			// the biome generation would place at a position, even if the stored chunk biome was
			// later changed.
			cytavo$generatedBiomes=level.getBiomeManager().withDifferentSource(source.createCachingResolver(sampler));
		}
		// Reached on later calls when the first scan found no crater biome.
		if (cytavo$generatedBiomes == null)
			return false;
		Holder<Biome> biome = cytavo$generatedBiomes.getBiome(position);
		return biome.is(NtmBiomes.CRATER) || biome.is(NtmBiomes.CRATER_INNER);
	}
	/**
	 * Allocated with the level and returned by reference below, so callers add and remove long
	 * keys directly; the linked set keeps insertion order.
	 */
	@Unique private final LongLinkedOpenHashSet cytavo$seismicQueue = new LongLinkedOpenHashSet();
	@Unique private final LongOpenHashSet cytavo$seismicChecked = new LongOpenHashSet();
	@Unique private @Nullable WindChunkClaims cytavo$windClaims;
	@Unique private @Nullable WelderWetness cytavo$welderWetness;
	@Unique private @Nullable SlopAssembly cytavo$slopAssembly;
	@Unique private @Nullable APRAssembly cytavo$aprAssembly;
	@Unique private final LongOpenHashSet cytavo$amsOwners = new LongOpenHashSet();
	@Unique private final Long2ObjectOpenHashMap<MeteorDiverterBlockEntity> cytavo$meteorDiverters = new Long2ObjectOpenHashMap<>();
	@Unique private final Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$turbineShafts = new Long2ObjectOpenHashMap<>();
	@Unique private @Nullable ElevatorPulleyIndex cytavo$elevatorPulleys;
	@Unique private final Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$lightColumns = new Long2ObjectOpenHashMap<>();
	/**
	 * Initial capacity 2; the accessor returns this same list for callers to fill and drain.
	 */
	@Unique private final ArrayList<OrdinaryAntimatter.Failure> cytavo$amatFailures = new ArrayList<>(2);

	/**
	 * Reference sets match entities by identity, not equals, and keep insertion order.
	 */
	@Unique private final ReferenceLinkedOpenHashSet<LivingEntity> cytavo$sharpTargets = new ReferenceLinkedOpenHashSet<>();
	@Unique private final ReferenceLinkedOpenHashSet<LivingEntity> cytavo$skinRecoveries = new ReferenceLinkedOpenHashSet<>();
	@Unique private final ReferenceLinkedOpenHashSet<LivingEntity> cytavo$retching = new ReferenceLinkedOpenHashSet<>();

	/**
	 * The controller, wind, welder, slop, APR and elevator slots stay null until a caller installs
	 * an instance through the matching one-argument method; nothing here creates them.
	 */
	@Override public @Nullable ControlEventSystem cytavo$controlEvents() { return cytavo$controlEvents; }
	@Unique private @Nullable ControlEventSystem cytavo$controlEvents;
	@Override public void cytavo$controlEvents(ControlEventSystem events) { cytavo$controlEvents = events; }
	@Override public LongLinkedOpenHashSet cytavo$seismicQueue() { return cytavo$seismicQueue; }
	@Override public LongOpenHashSet cytavo$seismicChecked() { return cytavo$seismicChecked; }
	@Override public @Nullable WindChunkClaims cytavo$windClaims() { return cytavo$windClaims; }
	@Override public void cytavo$windClaims(WindChunkClaims claims) { cytavo$windClaims = claims; }
	@Override public @Nullable WelderWetness cytavo$welderWetness() { return cytavo$welderWetness; }
	@Override public void cytavo$welderWetness(WelderWetness scan) { cytavo$welderWetness = scan; }
	@Override public @Nullable SlopAssembly cytavo$slopAssembly() { return cytavo$slopAssembly; }
	@Override public void cytavo$slopAssembly(SlopAssembly assembly) { cytavo$slopAssembly = assembly; }
	@Override public @Nullable APRAssembly cytavo$aprAssembly() { return cytavo$aprAssembly; }
	@Override public void cytavo$aprAssembly(APRAssembly assembly) { cytavo$aprAssembly = assembly; }
	@Override public LongOpenHashSet cytavo$amsOwners() { return cytavo$amsOwners; }
	@Override public Long2ObjectOpenHashMap<MeteorDiverterBlockEntity> cytavo$meteorDiverters() { return cytavo$meteorDiverters; }
	@Override public Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$turbineShafts() { return cytavo$turbineShafts; }
	@Override public @Nullable ElevatorPulleyIndex cytavo$elevatorPulleys() { return cytavo$elevatorPulleys; }
	@Override public void cytavo$elevatorPulleys(ElevatorPulleyIndex index) { cytavo$elevatorPulleys = index; }
	@Override public Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$lightColumns() { return cytavo$lightColumns; }
	@Override public ArrayList<OrdinaryAntimatter.Failure> cytavo$amatFailures() { return cytavo$amatFailures; }

	@Override public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$sharpTargets() { return cytavo$sharpTargets; }
	@Override public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$skinRecoveries() { return cytavo$skinRecoveries; }
	@Override public ReferenceLinkedOpenHashSet<LivingEntity> cytavo$retching() { return cytavo$retching; }

	@Unique private @Nullable CellFaces cytavo$cellFaces;
	@Override public CellFaces cytavo$cellFaces() {
		// Reads the field once into a local; the chunk watch is registered only on the call that
		// creates the instance, so it is never registered twice.
		var cached = cytavo$cellFaces;
		if (cached == null) {
			var self = (ServerLevel) (Object) this;
			cached = cytavo$cellFaces = new CellFaces(self);
			// Created lazily and registered with the level's chunk transitions.
			self.hbm$transitions().watchChunks(cached);
		}
		return cached;
	}

	/**
	 * Returns null without creating or registering anything.
	 */
	@Override public @Nullable CellFaces cytavo$cellFacesIfPresent() { return cytavo$cellFaces; }

	/**
	 * Injected at TAIL, after vanilla has added the entity to this level.
	 */
	@Inject(method = "addDuringTeleport", at = @At("TAIL"))
	private void cytavo$deferredHazardsArrive(Entity entity, CallbackInfo ci) {
		// Hands a living entity to the cursed hazards once it has arrived in this level.
		if (!(entity instanceof LivingEntity living))
			return;
		var serverLevel = (ServerLevel) (Object) this;
		// Non-living entities have already returned; the three hazards are told in this order,
		// each given the destination level.
		CursedSharpDamage.arrived(serverLevel, living);
		CursedSkinDamage.arrived(serverLevel, living);
		CursedFluidBottles.arrived(serverLevel, living);
	}

}
