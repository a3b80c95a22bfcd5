/*
 * Plays client-side sparks, flashes, smoke and looping audio for arc welders and soldering benches
 * while they work. tick reads the machine's progress, creates and starts a FabricationAudio on
 * first activity and stores it on the machine, and emits particles at origin; when activity ends
 * it stops and clears that audio. A tail flag saved each tick keeps effects going one extra tick
 * after progress falls to zero.
 */
package com.cytavo.client;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blockentity.processing.SolderingBenchBlockEntity;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.FabricationMachine;
import com.cytavo.client.particle.ArcSmokeParticle;
import com.cytavo.client.particle.FabricationSpark;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.sound.FabricationAudio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class FabricationEffects {
	private FabricationEffects() {}

	/**
	 * Offsets from the core block centre half a block against the facing; the bench also moves
	 * half a block to the counter-clockwise side and sits lower. E.g. a welder facing north (z
	 * step -1) gets centre + (0, 0.75, 0.5).
	 */
	public static Vec3 origin(MachineBlockEntity machine, boolean arcWelder) {
		Direction facing = MultiblockCoreBlock.coreFacing(machine.getBlockState());
		Direction right = facing.getCounterClockWise();
		return Vec3.atCenterOf(machine.getBlockPos())
				.add(-facing.getStepX() * 0.5D
						+ (arcWelder ? 0D : 0.5D * right.getStepX()),
						arcWelder ? 0.75D : 0.625D,
						-facing.getStepZ() * 0.5D
								+ (arcWelder ? 0D : 0.5D * right.getStepZ()));
	}

	public static void tick(MachineBlockEntity machine, boolean arc) {
		FabricationMachine fx = (FabricationMachine)machine;
		int progress = arc
				? ((ArcWelderBlockEntity)(Object)machine).progress
				: ((SolderingBenchBlockEntity)(Object)machine).progress;
		if (progress > 0 || fx.cytavo$fabricationTail()) {
			if (fx.cytavo$fabricationAudio() == null) {
				FabricationAudio audio = new FabricationAudio(machine, arc);
				fx.cytavo$fabricationAudio(audio);
				audio.start();
			}
			emit((ClientLevel)machine.getLevel(), origin(machine, arc), arc);
		} else if (fx.cytavo$fabricationAudio() != null) {
			fx.cytavo$fabricationAudio().stop();
			fx.cytavo$fabricationAudio(null);
		}
		fx.cytavo$fabricationTail(progress > 0);
	}

	public static void emit(ClientLevel level, Vec3 origin, boolean arc) {
		RandomSource random = level.getRandom();
		ParticleEngine particles = Minecraft.getInstance().particleEngine;
		int spawnPeriod = arc ? 2 : 4;
		// Sparks fire only when the tick's remainder equals a fresh random pick, so about one tick
		// in spawnPeriod, e.g. a 1-in-2 chance per tick for arcs.
		if (level.getGameTime() % spawnPeriod == random.nextInt(spawnPeriod)) {
			for (int i = 0, count = random.nextInt(3) + 1; i < count; i++) {
				particles.add(new FabricationSpark(level, origin, (arc ? 0.25D : 0.15D) + (arc ? 0.25D : 0.2D) * random.nextDouble()));
			}
		}
		if (arc) {
			if (level.getGameTime() % 2L == 0L || random.nextInt(3) == 0) {
				DfcClientEffects.flashParticle(level, origin, random.nextFloat() * 0.015F + 0.15F, 2, random.nextInt(2) + 2);
			}
			for (int i = 0, count = random.nextInt(2) + 1; i < count; i++) {
				particles.add(new ArcSmokeParticle(level, origin));
			}
		}
	}
}
