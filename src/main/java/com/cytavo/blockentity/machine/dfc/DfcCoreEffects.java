/*
 * Server-side helpers that play sounds and broadcast a DfcEffectsPayload to clients inside a
 * sphere around a position. The payload carries an integer event id, a position, a color, a value,
 * three doubles and a point list. The id is all that tells events apart: 0 activate, 1 blast, 2
 * shock, 3 overload, 4 meltdown, 5 extinguish, 6 final phase, 7 pulser shake, 8 detonation, 9
 * folkvangr, 10 vacuum, 11 shock sound, 12 nuke, 13 collapse. Besides sending, shock and
 * machineExplosion change the world (explosions and smoke).
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.explosion.BlastSmoke;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.cytavo.packet.DfcEffectsPayload;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// Plays DFC sounds and sends effect packets to nearby clients.
public final class DfcCoreEffects {
	private DfcCoreEffects() {}
	/**
	 * The radius is the broadcast sphere around pos, which is also the payload's own position.
	 */
	private static void send(ServerLevel level,int event,Vec3 pos,int color,int value,double x,double y,double z,double radius,List<Vec3> points) {
		PacketWire.sendToAllAround(
				new DfcEffectsPayload(event,pos,color,value,x,y,z,points),
				new TargetPoint(level,pos.x,pos.y,pos.z,radius)
		);
	}
	public static void activate(ServerLevel level,BlockPos pos,int color) {
		level.playSound(null,pos,(SoundEvent)CursedSounds.STARTUP.get(),SoundSource.BLOCKS,100,1);
		send(level,0,Vec3.atCenterOf(pos),color,0,0,0,0,550,List.of());
	}
	public static void blast(ServerLevel level,BlockPos pos,int color,int amount) {
		send(level,1,Vec3.atCenterOf(pos),color,amount,0,0,0,200,List.of());
	}
	public static void shock(ServerLevel level,BlockPos pos) {
		RandomSource random = level.getRandom();
		Vec3 origin = Vec3.atCenterOf(pos);
		// The first point lies 0.5 to 1.5 blocks from the block center in a random direction.
		Vec3 point = (new DfcFrame(origin).rotateY(random.nextDouble()*360).rotateX(random.nextDouble()*360).translate(0,0,0.5+random.nextDouble())).position();
		ArrayList<Vec3> points = new ArrayList<>();
		points.add(origin);
		points.add(point);
		// Up to 25 steps. Each step moves from the last point by Gaussian sideways jitter and a
		// forward distance of 0.5 to 1.5 in the frame from DfcFrame.looking(point, origin). A step
		// is clipped against blocks only. On a hit the path ends there with a block-breaking
		// explosion of power 2 to 7. An unloaded cell counts as a miss, so the walk continues.
		for (int i = 0;i < 25;i++) {
			Vec3 next = (DfcFrame.looking(point,origin).translate(random.nextGaussian()*2,random.nextGaussian()*2,0.5+random.nextDouble())).position();
			BlockHitResult hit = DfcAiming.segment(
					level,
					point,
					next,
					null,
					ClipContext.Fluid.NONE
			);
			if (hit.getType() != HitResult.Type.MISS) {
				next = hit.getLocation();
				points.add(next);
				level.explode(
						null,
						next.x,
						next.y,
						next.z,
						random.nextFloat()*5+2,
						true,
						Level.ExplosionInteraction.BLOCK
				);
				break;
			}
			points.add(next);
			point = next;
		}
		send(level,2,origin,0,0,0,0,0,512,points);
	}
	public static void shockSound(ServerLevel level,BlockPos pos) {
		// The pitch is 1 plus Gaussian noise with a 0.1 spread.
		level.playSound(null,pos,(SoundEvent)CursedSounds.SHOCK.get(),SoundSource.BLOCKS,6.66F,1+(float)level.getRandom().nextGaussian()*0.1F);
		send(level,11,Vec3.atCenterOf(pos),0,0,0,0,0,150,List.of());
	}
	public static void overload(ServerLevel level,BlockPos pos) {
		send(level,3,Vec3.atCenterOf(pos),0,0,0,0,0,512,List.of());
	}
	public static void meltdown(ServerLevel level,BlockPos pos) {send(level,4,Vec3.atCenterOf(pos),0,0,0,0,0,1024,List.of());}
	public static void extinguish(ServerLevel level,BlockPos pos) {send(level,5,Vec3.atCenterOf(pos),0,0,0,0,0,1024,List.of());}
	public static void finalPhase(ServerLevel level,BlockPos pos,int color) {send(level,6,Vec3.atCenterOf(pos),color,250,0,0,0,400,List.of());}
	public static void pulserShake(ServerLevel level,BlockPos pos) {send(level,7,Vec3.atCenterOf(pos),0,0,0,0,0,250,List.of());}
	public static void collapseBurst(ServerLevel level,BlockPos pos,int color) {
		level.playSound(null,pos,(SoundEvent)SoundEvents.GENERIC_EXPLODE.value(),SoundSource.BLOCKS,100000,1);
		level.playSound(null,pos,(SoundEvent)CursedSounds.ACTUAL_EXPLOSION.get(),SoundSource.BLOCKS,50,1);
		// Also sends a blast event (id 1, amount 250) before the collapse event.
		blast(level,pos,color,250);
		send(level,13,Vec3.atCenterOf(pos),0,0,0,0,0,400,List.of());
	}
	public static void detonation(ServerLevel level,BlockPos pos) {
		level.playSound(null,pos,(SoundEvent)CursedSounds.EXPLODE.get(),SoundSource.BLOCKS,100,1);
		send(level,8,Vec3.atCenterOf(pos),0,0,0,0,0,300,List.of());
	}
	public static void folkvangr(ServerLevel level,Vec3 pos,int radius,boolean antischrab) {
		level.playSound(null,pos.x,pos.y,pos.z,(SoundEvent)CursedSounds.FOLKVANGR.get(),SoundSource.BLOCKS,radius,1);
		// The value slot is 1 for antischrab and the x slot carries the radius. The broadcast
		// reaches 2.25 times the radius: 100 gives 225.
		send(level,9,pos,0,antischrab ? 1 : 0,radius,0,0,radius*2.25,List.of());
	}
	public static void vacuum(ServerLevel level,Vec3 pos,int duration,double start,double end,double force) {
		// The broadcast reaches 120 blocks past end: end 80 gives 200.
		send(level,10,pos,0,duration,start,end,force,end+120,List.of());
	}
	public static void nuke(ServerLevel level,BlockPos pos,int radius,int count) {
		level.playSound(null,pos,(SoundEvent)CursedSounds.DETONATE.get(),SoundSource.BLOCKS,300,1);
		// Count 2 gives duration 20 and flash 50, count 3 gives 50 and 200, count 4 gives 80 and
		// 500, and any other count gives 60 and 50. The flash goes in the color slot and the
		// duration in the value slot, and the broadcast reaches five times the radius.
		int duration = count==2 ? 20 : count==3 ? 50 : count==4 ? 80 : 60;
		int flash = count==3 ? 200 : count==4 ? 500 : 50;
		send(level,12,Vec3.atCenterOf(pos),flash,duration,radius,0,0,radius*5.0,List.of());
	}
	public static void machineExplosion(ServerLevel level,BlockPos pos,float volume) {
		level.playSound(null,pos,(SoundEvent)CursedSounds.MACHINE_EXPLODE.get(),SoundSource.BLOCKS,volume,1);
		BlastSmoke.cloud(level,pos.getX()+0.5,pos.getY()+0.5,pos.getZ()+0.5,25);
	}
	public static void crucifix(ServerLevel level,BlockPos pos,boolean failed) {
		level.playSound(null,pos,failed ? (SoundEvent)CursedSounds.CRUCIFIX_FAIL.get() : (SoundEvent)CursedSounds.CRUCIFIX.get(),SoundSource.BLOCKS,20,1);
	}
}
