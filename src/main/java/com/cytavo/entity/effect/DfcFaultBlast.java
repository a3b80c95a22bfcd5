/*
 * Explosion that picks blocks by casting rays from the centre with randomized strength. Selected
 * blocks are then either decayed or, in fall mode, partly turned into falling blocks, with
 * scattered fires set on the cleared area. Rays add their hits to a shared falling set during
 * selection, and the fall-mode block processor reads that set afterwards. Nothing happens when the
 * level disallows destruction.
 */
package com.cytavo.entity.effect;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.CellDestruction;
import com.hbm.explosion.vanillant.standard.SinglePointExplosionEntityProcessor;
import com.hbm.util.ChunkUtil;
import com.cytavo.data.CursedExplosionData;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public final class DfcFaultBlast {
	private DfcFaultBlast() {}

	public static void explode(ServerLevel level,BlockPos center,float radius,int resolutionX,int iterationLimit,float centralCutoff,boolean fall) {
		if (!CursedExplosionData.allowsDestruction(level)) return;
		HashSet<BlockPos> falling = new HashSet<>();
		ComposableExplosion explosion = new ComposableExplosion(level,center,radius)
				.blockSelector((context,lvl,x,y,z,strength) -> {
					HashSet<BlockPos> radialScalePseudoSphere = new HashSet<>();
					int resolutionY = resolutionX;
					int resolutionZ = resolutionX;
					// Rays start from each cell on the surface of a grid with resolutionX cells
					// per side, mapped to -1..1 and normalized. With 3 per side that gives 26
					// rays, and cell (0,0,0) points along (-1,-1,-1)/√3.
					for (int xPos = 0;xPos < resolutionX;xPos++) {
						for (int yPos = 0;yPos < resolutionY;yPos++) {
							for (int zPos = 0;zPos < resolutionZ;zPos++) {
								if (!(xPos == 0||xPos == resolutionX-1||yPos == 0||yPos == resolutionY-1||zPos == 0||zPos == resolutionZ-1)) continue;
								double vX = (xPos/(float)(resolutionX-1))*2-1F;
								double vY = (yPos/(float)(resolutionY-1))*2-1F;
								double vZ = (zPos/(float)(resolutionZ-1))*2-1F;
								double norm = Math.sqrt(vX*vX+vY*vY+vZ*vZ);
								vX /= norm;
								vY /= norm;
								vZ /= norm;
								// Each ray gets 0.7 to 1.3 times the strength.
								float strengthMod = strength*(0.7F+lvl.getRandom().nextFloat()*0.6F);
								double lastX = x;
								double lastY = y;
								double lastZ = z;
								BlockState lastBlock = Blocks.AIR.defaultBlockState();
								BlockState lastBlock2 = lastBlock;
								int iterationCounter = 0;
								float stepSize = 0.3F;
								// A ray advances 0.3 blocks per step and loses 0.225 strength per
								// step before any block resistance.
								for (;strengthMod > 0;strengthMod -= stepSize*0.75F) {
									BlockPos pos = new BlockPos(Mth.floor(lastX),Mth.floor(lastY),Mth.floor(lastZ));
									lastX += vX*stepSize;
									lastY += vY*stepSize;
									lastZ += vZ*stepSize;
									// Samples inside the centre block are skipped without counting
									// toward iterationLimit, and a negative limit sets no cap.
									if (pos.equals(center)) continue;
									iterationCounter++;
									if (iterationCounter > iterationLimit&&iterationLimit >= 0) break;
									if (level.isOutsideBuildHeight(pos)) break;
									BlockState state = lvl.getBlockState(pos);
									if (!state.isAir()) {
										float resistance = context.resistance(lvl,pos,state);
										if (centralCutoff >= 0) {
											// With a non-negative cutoff, a block resisting more
											// than three fifths of it stops the ray outright;
											// cutoff 10 stops at resistance above 6.
											if (resistance > centralCutoff*3F/5F)
												strengthMod = 0;
										}
										// Steps are 0.3 long, so one block is usually sampled
										// several times, and each sample charges its resistance
										// again.
										strengthMod -= (resistance+stepSize)*stepSize;
										if (fall&&strengthMod > 0) {
											// blocks buried under two solid blocks along the ray are left in place
											if (!lastBlock.isAir()&&!lastBlock2.isAir()) {
												lastBlock2 = lastBlock;
												lastBlock = state;
												continue;
											}
											falling.add(pos);
										}
									}
									if (strengthMod > 0 && context.shouldExplodeBlock(lvl,pos,state,strengthMod))
										radialScalePseudoSphere.add(pos);
									lastBlock2 = lastBlock;
									lastBlock = state;
								}
							}
						}
					}

					return radialScalePseudoSphere;
				})
				.entityProcessor(new SinglePointExplosionEntityProcessor());
		if (fall) explosion.blockProcessor((context,lvl,x,y,z,originalSet) -> {
			for (BlockPos pos1 : falling) {
				BlockState state = lvl.getBlockState(pos1);
				boolean canFall = true;
				BlockPos fallPos = pos1;
				while (true) {
					// A block falls only if walking down through positions that are also in
					// falling reaches a replaceable block; leaving the set first keeps it in
					// place.
					if (!falling.contains(fallPos)) {
						canFall = false;
						break;
					}
					if (lvl.getBlockState(fallPos.below()).canBeReplaced()) break;
					fallPos = fallPos.below();
				}
				boolean isSolidBlock = state.is(BlockTags.BLOCKS_MOTION)
						&&!state.canBeReplaced()
						&&state.getRenderShape() == RenderShape.MODEL
						&&state.isCollisionShapeFullBlock(lvl,pos1);
				if (canFall&&isSolidBlock&&!state.hasBlockEntity()) {
					// Solid, full, model-rendered blocks without a block entity fall 4 times in 5;
					// every other selected block is replaced with air.
					if (lvl.getRandom().nextInt(5) > 0) {
						FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level,pos1,state);
						fallingBlock.time = 1;
					} else ChunkUtil.replaceEmptied(level,pos1,Blocks.AIR.defaultBlockState(),3);
				} else ChunkUtil.replaceEmptied(level,pos1,Blocks.AIR.defaultBlockState(),3);
			}
		});
		else explosion.blockProcessor(CellDestruction.decay());
		explosion.explode();
		// Pitch is 0.7 times 0.8 to 1.2, which is 0.56 to 0.84.
		level.playSound(null,center,SoundEvents.GENERIC_EXPLODE.value(),SoundSource.BLOCKS,4f,((1f+(level.getRandom().nextFloat()-level.getRandom().nextFloat())*0.2f)*0.7f));
		if (fall) ignite(level,explosion.getBlockSnapshot(),RandomSource.create());
	}

	public static void ignite(ServerLevel level,Iterable<BlockPos> scorched,RandomSource random) {
		for (BlockPos position : scorched) {
			// The roll is drawn before the checks, so each position uses one random value; about a
			// third of air positions above a full block catch fire.
			boolean shouldIgniteFire = random.nextInt(3) == 0;
			if (level.getBlockState(position).isAir()
					&&level.getBlockState(position.below()).isCollisionShapeFullBlock(level,position.below())
					&&shouldIgniteFire) {
				level.setBlockAndUpdate(position,Blocks.FIRE.defaultBlockState());
			}
		}
	}
}
