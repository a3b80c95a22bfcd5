/*
 * Runs a severe reactor failure on the server. It first grants an advancement to nearby players,
 * chosen by the hot coolant type. It then grows the captured reactor footprint into a surrounding
 * region and sorts its solid blocks into vaporized and surviving sets, summing a net pressure
 * vector along the way. Vaporized blocks become debris entities and dense radon gas, while
 * survivors sit under bedrock placeholders through the pressure explosion. Afterwards exposed
 * blocks become wrecks, scrap or contaminated terrain, and every other saved state is written
 * back. If anything throws before completion, the finally block restores the placeholders that
 * remain.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.blocks.gas.DenseRadonGasBlock;
import com.hbm.blocks.generic.SellafieldSlakedBlock;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.particle.helper.ExplosionCreator;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.cytavo.advancement.PWRAdvancements;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedBalecoriumBlock;
import com.cytavo.blocks.generic.CursedWasteContent;
import com.cytavo.blocks.generic.PWRFalloutContent;
import com.cytavo.blocks.machine.pwr.PWRControlBlock;
import com.cytavo.blocks.machine.pwr.PWRFuelBlock;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.cytavo.entity.effect.PWRDebrisEntity;
import com.cytavo.explosion.PWRPressureExplosion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class PWRSevereFailure {
	private PWRSevereFailure() {}

	/**
	 * Positions outside the world's height read as air; other positions may yield null (the state
	 * is read only if its chunk is loaded), and every caller skips on null.
	 */
	private static @Nullable BlockState state(ServerLevel level,BlockPos position) {
		return !level.isInWorldBounds(position) ? Blocks.AIR.defaultBlockState() : ChunkUtil.blockStateIfLoaded(level,position);
	}
	/**
	 * Prefers the state saved in originals, so positions currently covered by bedrock placeholders
	 * read as the block they held before the blast.
	 */
	private static @Nullable BlockState state(ServerLevel level,BlockPos position,Map<BlockPos,BlockState> originals) {
		BlockState saved = originals.get(position);
		return saved != null ? saved : state(level,position);
	}
	/**
	 * A position counts as visible only for a full-cube, solid, non-replaceable block rendered as
	 * a model; the code uses this both for structure worth keeping and, negated, for open space.
	 */
	private static boolean visible(ServerLevel level,BlockPos position,@Nullable BlockState state) {
		return state != null && state.isCollisionShapeFullBlock(level,position) && state.isSolid() && !state.canBeReplaced() && state.getRenderShape() == RenderShape.MODEL;
	}
	private static boolean component(BlockState state) {
		return state.getBlock() instanceof PWRPart;
	}
	/**
	 * Keeps the sign while raising the magnitude, e.g. signedPow(-4,0.5) is -2.
	 */
	private static double signedPow(double value,double power) {
		return Math.pow(Math.abs(value),power) * Math.signum(value);
	}

	static void run(PWRFailures.Capture captured) {
		ServerLevel level = captured.level();
		Vec3 center = captured.center();
		double size = captured.size();
		RandomSource random = level.getRandom();
		// The second coolant tank holds the heated output: ultrahot steam earns the BWR
		// advancement, any other liquid-trait fluid the PWR one, anything else none.
		Fluid warm = captured.payload().coolant.tanks[1].getTankType();
		PWREventTrigger.Kind earned = warm == NTMFluids.ULTRAHOTSTEAM
			? PWREventTrigger.Kind.BWR_BLOWOUT
			: NTMFluidProperties.hasTrait(warm,FluidTraitSimple.FT_Liquid.class)
				? PWREventTrigger.Kind.PWR_BLOWOUT
				: null;
		if (earned != null)
			for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,new AABB(BlockPos.containing(center)).inflate(100)))
				PWRAdvancements.emit(player,earned);

		// Grow the affected region by four rings of neighbours around the reactor
		LinkedHashSet<BlockPos> members = new LinkedHashSet<>(captured.members());
		// frontier first aliases members, but members is only extended after the inner loops
		// finish. Each ring expands just the newest shell, so four rings add every position within
		// four face steps of an original member.
		Set<BlockPos> frontier = members;
		for (int ring = 0;ring < 4;ring++) {
			LinkedHashSet<BlockPos> next = new LinkedHashSet<>();
			for (BlockPos member : frontier)
				for (Direction facing : Direction.VALUES)
					next.add(member.relative(facing));
			members.addAll(next);
			frontier = next;
		}

		LinkedHashSet<BlockPos> placeWrecks = new LinkedHashSet<>();
		LinkedHashSet<BlockPos> vaporized = new LinkedHashSet<>();
		LinkedHashSet<BlockPos> remains = new LinkedHashSet<>();
		LinkedHashSet<BlockPos> allDebris = new LinkedHashSet<>();
		// Net push of the blast: non-solid cells add 2/n of their offset from the center,
		// vaporized blocks add 1/n, survivors subtract 1/n, where n is the region size.
		Vec3 pressure = Vec3.ZERO;
		for (BlockPos member : members) {
			BlockState at = state(level,member);
			if (at == null) continue;
			Vec3 ray = Vec3.atCenterOf(member).subtract(center);
			if (!at.isSolid()) {
				pressure = pressure.add(ray.scale(2.0 / members.size()));
				continue;
			}
			// Fire and corium are left untouched and add nothing to pressure.
			if (at.is(BlockTags.FIRE) || at.getBlock() instanceof FiniteCoriumBlock || at.getBlock() instanceof CursedBalecoriumBlock)
				continue;
			// Fuel is replaced right away by its precomputed corium state, looked up by packed
			// position, or by air if none was captured.
			if (at.getBlock() instanceof PWRFuelBlock) {
				BlockState melted = captured.corium().get(member.asLong());
				PWRFailures.write(level,member,melted == null ? Blocks.AIR.defaultBlockState() : melted);
				continue;
			}
			// March outward along the ray; enough open cells behind the block means it gets blown away
			int counter = 0;
			// A random threshold of 7 to 9 open samples.
			int threshold = 7 + random.nextInt(3);
			boolean destroyed = false;
			// Samples at center + ray*(step^1.5+1): step 0 is the block itself, and step 2 lands
			// about 3.83 times as far out. Samples count as open when they are out of bounds, air
			// or inside the region; the && means counter only rises on such samples.
			for (double step = 0;step <= 2;step += 0.2) {
				BlockPos hit = BlockPos.containing(center.add(ray.scale(Math.pow(step,1.5) + 1)));
				BlockState hitState = state(level,hit);
				if ((!level.isInWorldBounds(hit) || (hitState != null && hitState.isAir()) || members.contains(hit)) && ++counter >= threshold) {
					vaporized.add(member);
					destroyed = true;
					pressure = pressure.add(ray.scale(1.0 / members.size()));
					break;
				}
			}
			if (!destroyed) {
				// Non-vaporized blocks always pull pressure inward, but they join remains only if
				// visible or a reactor part.
				if (visible(level,member,at) || component(at))
					remains.add(member);
				pressure = pressure.subtract(ray.scale(1.0 / members.size()));
			}
		}

		// Larger reactors spawn fewer fragments per block: size 60 gives 2, size 25 gives 5.
		int debrisPerBlock = size > 70 ? 1 : size > 50 ? 2 : size > 40 ? 3 : size > 30 ? 4 : 5;
		LinkedHashMap<BlockPos,BlockState> originals = new LinkedHashMap<>();
		LinkedHashSet<BlockPos> antiPlace = new LinkedHashSet<>();
		ArrayList<PWRDebrisEntity> entities = new ArrayList<>();
		for (BlockPos position : vaporized) {
			if (placeWrecks.contains(position))
				continue;
			BlockState at = state(level,position);
			if (at == null) continue;
			boolean converted = false;
			// Only the first face that touches a survivor is examined because of the break. If
			// that block is visible or a part, it becomes a wreck candidate, which keeps its saved
			// state and is not gassed.
			for (Direction facing : Direction.VALUES) {
				if (!remains.contains(position.relative(facing))) continue;
				if (visible(level,position,at) || component(at)) {
					placeWrecks.add(position);
					allDebris.add(position);
					originals.put(position,at);
					converted = true;
				}
				break;
			}
			if (!converted) {
				// Only dry, visible blocks with hardness of at least 1 throw debris. Each
				// fragment's speed is ray/size times a random factor from 1 to 5, plus
				// signedPow(pressure,0.8)/2 per axis.
				if (at.getFluidState().isEmpty() && visible(level,position,at) && at.getDestroySpeed(level,position) >= 1) {
					for (int debrisIndex = 0;debrisIndex < debrisPerBlock;debrisIndex++) {
						Vec3 ray = Vec3.atCenterOf(position).subtract(center);
						PWRDebrisEntity debris = new PWRDebrisEntity(level,position.getX()+0.5,position.getY()+0.5,position.getZ()+0.5,at);
						debris.setDeltaMovement(
							signedPow(ray.x,1.0)/size*(1.0+random.nextDouble()*4.0) + signedPow(pressure.x,0.8)/2.0,
							signedPow(ray.y,1.0)/size*(1.0+random.nextDouble()*4.0) + signedPow(pressure.y,0.8)/2.0,
							signedPow(ray.z,1.0)/size*(1.0+random.nextDouble()*4.0) + signedPow(pressure.z,0.8)/2.0);
						entities.add(debris);
					}
				}
				PWRFailures.write(level,position,((DenseRadonGasBlock)ModBlocks.GAS_RADON_DENSE.get()).defaultBlockState());
			}
		}
		// Surviving blocks are temporarily replaced with bedrock so the blast cannot remove them
		for (BlockPos position : remains) {
			BlockState at = state(level,position);
			if (at != null) {
				originals.put(position,at);
				PWRFailures.write(level,position,Blocks.BEDROCK.defaultBlockState());
			}
		}
		// Stays false if anything below throws, so the finally block can tell an aborted run
		// apart.
		boolean completed = false;
		try {
			// Strength scales linearly with toughness: toughness 15000 gives 24.
			PWRPressureExplosion.create(level,captured.blastCenter(),24*(captured.toughness()/15000f)).explode();
			PWRFailureEffects.send(captured);
			// A survivor joins the debris pass if any face touches a vaporized cell or a
			// non-visible block, judged by pre-blast states; enclosed survivors are simply
			// restored later.
			for (BlockPos position : remains) {
				boolean buried = true;
				for (Direction facing : Direction.VALUES) {
					BlockPos neighbor = position.relative(facing);
					BlockState at = state(level,neighbor,originals);
					if (vaporized.contains(neighbor) || (at != null && !visible(level,neighbor,at))) {
						buried = false;
						break;
					}
				}
				if (!buried)
					allDebris.add(position);
			}
			for (BlockPos member : allDebris) {
				BlockState at = state(level,member,originals);
				if (at == null) continue;
				Vec3 ray = Vec3.atCenterOf(member).subtract(center);
				// Control blocks become electrical scrap immediately and are marked so the restore
				// pass leaves them.
				if (at.getBlock() instanceof PWRControlBlock) {
					at = ((Block)ModBlocks.BLOCK_ELECTRICAL_SCRAP.get()).defaultBlockState();
					PWRFailures.write(level,member,at);
					antiPlace.add(member);
				}
				// Heat falls with distance d from the center: clamp(1-d/(size/2))^0.45*8, capped
				// at 7. For size 40 and d 15, 0.25^0.45*8 is about 4.29, so heat is 4 or 5, and at
				// d 20 or more it is 0.
				double heatBase = Math.clamp(Math.pow(Math.clamp(1-(ray.length()/(size/2)),0,1),0.45)*8,0,7);
				int heat = (int)heatBase;
				// Choice 0 floors, 1 rounds and 2 takes the ceiling, randomly dithering heat
				// between neighbouring integers.
				int choice = random.nextInt(3);
				if (choice == 1) heat = (int)Math.round(heatBase);
				else if (choice == 2) heat = (int)Math.ceil(heatBase);

				boolean noErosion = true;
				if (placeWrecks.contains(member)) {
					noErosion = false;
					// Takes the dominant axis of the ray, pointing back toward the center; ties on
					// the largest axis leave UP.
					Direction outward = Direction.UP;
					double x = Math.abs(ray.x);
					double y = Math.abs(ray.y);
					double z = Math.abs(ray.z);
					if (x > y && x > z) outward = (ray.x > 0) ? Direction.WEST : Direction.EAST;
					else if (y > x && y > z) outward = (ray.y > 0) ? Direction.DOWN : Direction.UP;
					else if (z > x && z > y) outward = (ray.z > 0) ? Direction.NORTH : Direction.SOUTH;

					// Pick the facing with the most open space in front, trying the outward one first
					Direction most = null;
					int spaces = -1;
					int reliableSurround = 0;
					boolean surrounded = false;
					// Index 0 tries outward and 1 to 6 try the six directions, skipping outward's
					// repeat. A facing qualifies only with a solid-render, non-candidate block
					// behind and a front that neither blocks motion nor is a candidate. The strict
					// > keeps the earliest best, so outward wins ties.
					for (int faceIndex = 0;faceIndex < 7;faceIndex++) {
						Direction facing = (faceIndex > 0) ? Direction.VALUES[faceIndex-1] : outward;
						if (faceIndex > 0 && facing == outward) continue;
						BlockPos behind = member.relative(facing,-1);
						BlockPos front = member.relative(facing);
						BlockState backState = state(level,behind,originals);
						BlockState frontState = state(level,front,originals);
						if (backState == null || !backState.isSolidRender() || placeWrecks.contains(behind) ||
							frontState == null || frontState.is(BlockTags.BLOCKS_MOTION) || placeWrecks.contains(front)) continue;
						// The four directions perpendicular to the facing's axis.
						Direction[] sides = switch (facing.getAxis()) {
							case X -> new Direction[]{Direction.UP,Direction.DOWN,Direction.NORTH,Direction.SOUTH};
							case Y -> new Direction[]{Direction.NORTH,Direction.EAST,Direction.SOUTH,Direction.WEST};
							case Z -> new Direction[]{Direction.UP,Direction.DOWN,Direction.EAST,Direction.WEST};
						};
						int mySpaces = 0;
						int surround = 0;
						int reliable = 0;
						// surround counts perpendicular neighbours that are candidates or
						// solid-render, reliable counts only the solid ones, and mySpaces counts
						// open, non-candidate cells diagonally in front.
						for (Direction side : sides) {
							BlockPos adjacent = member.relative(side);
							BlockState neighbor = state(level,adjacent,originals);
							if (placeWrecks.contains(adjacent))
								surround++;
							else if (neighbor != null && neighbor.isSolidRender()) {
								surround++;
								reliable++;
							}
							BlockPos opening = front.relative(side);
							BlockState openingState = state(level,opening,originals);
							if (openingState != null && !visible(level,opening,openingState) && !placeWrecks.contains(opening))
								mySpaces++;
						}
						if (mySpaces > spaces) {
							spaces = mySpaces;
							most = facing;
							surrounded = surround >= 4;
							reliableSurround = reliable;
						}
					}
					if (most != null) {
						// Two or more solid side neighbours give SLIGHT. Otherwise fewer than four
						// enclosed sides give RUBBLE, and all four give NORMAL.
						PWRWreckGeometry.Erosion erosion = reliableSurround >= 2
							? PWRWreckGeometry.Erosion.SLIGHT
							: !surrounded
								? PWRWreckGeometry.Erosion.RUBBLE
								: PWRWreckGeometry.Erosion.NORMAL;
						// Only tagged metal-wreck sources become wrecks, stone-sounding ones the
						// stone variant. Others fall through to terrain, while a candidate with no
						// qualifying facing is neither converted nor marked and gets restored.
						if (at.is(PWRBlockTags.METAL_WRECK_SOURCES)) {
							PWRWreckBlock wreck = at.getSoundType() == SoundType.STONE
								? (PWRWreckBlock)CursedBlocks.LWRWRECK_STONE.get()
								: (PWRWreckBlock)CursedBlocks.LWRWRECK_METAL.get();
							wreck.create(level,member,most,at,erosion,heat);
							antiPlace.add(member);
						} else noErosion = true;
					}
				}
				// Zero-heat blocks skip terrain and are restored from originals.
				if (noErosion && heat > 0) {
					terrain(level,member,at,Math.min(heat,6),heat);
					antiPlace.add(member);
				}
			}
			// Writes back every saved state not already converted: this clears bedrock
			// placeholders and returns unconverted wreck candidates.
			for (Map.Entry<BlockPos,BlockState> entry : originals.entrySet())
				if (!antiPlace.contains(entry.getKey()))
					PWRFailures.write(level,entry.getKey(),entry.getValue());
			for (PWRDebrisEntity debris : entities)
				level.addFreshEntity(debris);
			Vec3 at = captured.blastCenter();
			ExplosionCreator.composeEffectRBMKMush(level,at.x,at.y,at.z,(float)size);
			level.playSound(null,at.x,at.y,at.z,ModSounds.RBMK_EXPLOSION.get(),SoundSource.BLOCKS,50,1);
			completed = true;
		} finally {
			// On failure, put back any originals still hidden under bedrock placeholders
			if (!completed)
				for (Map.Entry<BlockPos,BlockState> entry : originals.entrySet()) {
					// Only positions still holding bedrock and not converted are restored;
					// anything else placed there since is kept.
					BlockState at = state(level,entry.getKey());
					if (at != null && at.is(Blocks.BEDROCK) && !antiPlace.contains(entry.getKey()))
						PWRFailures.write(level,entry.getKey(),entry.getValue());
				}
		}
	}

	/**
	 * Turns natural blocks into contaminated variants at the given grade. Stone types and slaked
	 * sellafield become slaked sellafield with that grade as its shade, unless heat is below the
	 * existing shade. In that case, and for any unlisted block, a stone wreck facing up with no
	 * erosion is placed instead: shade 5 with heat 3 gives a wreck, and heat 6 gives shade 6.
	 */
	private static void terrain(ServerLevel level,BlockPos position,BlockState source,int grade,int heat) {
		BlockState changed;
		if (source.is(Blocks.GRASS_BLOCK))
			changed = PWRFalloutContent.state(false,grade);
		else if (source.is(Blocks.GRAVEL))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_GRAVEL,grade);
		else if (source.is(Blocks.DIRT) || source.is(Blocks.COARSE_DIRT) || source.is(Blocks.PODZOL) || source.is(Blocks.FARMLAND))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_DIRT,grade);
		else if (source.is(Blocks.SNOW))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_SNOW,grade);
		else if (source.is(Blocks.SNOW_BLOCK))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_SNOW_BLOCK,grade);
		else if (source.is(Blocks.MYCELIUM))
			changed = PWRFalloutContent.state(true,grade);
		else if (source.is(Blocks.SANDSTONE) || source.is(Blocks.CHISELED_SANDSTONE) || source.is(Blocks.CUT_SANDSTONE))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_SANDSTONE,grade);
		else if (source.is(Blocks.TERRACOTTA) || source.is(BlockTags.TERRACOTTA))
			changed = CursedWasteContent.state(CursedBlocks.WASTE_TERRACOTTA,grade);
		else if (source.is(Blocks.SAND) || source.is(Blocks.RED_SAND))
			changed = CursedWasteContent.state(source.is(Blocks.RED_SAND) ? CursedBlocks.WASTE_SAND_RED : CursedBlocks.WASTE_SAND,grade);
		else {
			int old = -1;
			if (source.is(Blocks.COBBLESTONE) || source.is(Blocks.STONE) || source.is(Blocks.GRANITE) || source.is(Blocks.POLISHED_GRANITE) ||
				source.is(Blocks.DIORITE) || source.is(Blocks.POLISHED_DIORITE) || source.is(Blocks.ANDESITE) || source.is(Blocks.POLISHED_ANDESITE))
				old = 0;
			else if (source.is(ModBlocks.SELLAFIELD_SLAKED.get()))
				old = source.getValue(SellafieldSlakedBlock.SHADE);
			if (old < 0 || heat < old) {
				((PWRWreckBlock.Stone)CursedBlocks.LWRWRECK_STONE.get()).create(level,position,Direction.UP,source,PWRWreckGeometry.Erosion.NONE,heat);
				return;
			}
			changed = ModBlocks.SELLAFIELD_SLAKED.get().defaultBlockState().setValue(SellafieldSlakedBlock.SHADE,grade);
		}
		PWRFailures.write(level,position,changed);
	}
}
