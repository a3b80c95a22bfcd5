package com.cytavo.entity.effect;

import com.cytavo.entity.CursedEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/// Spawns LCE Torex effect entities.
public final class CytavoTorexes {
	private CytavoTorexes() {}

	/// Spawns a nuclear Torex with sound enabled.
	public static CytavoTorexEntity normal(ServerLevel level,double x,double y,double z,float scale) {
		return normal(level,x,y,z,scale,true);
	}

	/// Spawns a nuclear Torex with a dampened scale, optionally with sound.
	public static CytavoTorexEntity normal(ServerLevel level,double x,double y,double z,float scale,boolean sound) {
		// Dampens only above 10: 100 → about 79.4, 1000 → about 631. Below 10 the power term
		// exceeds scale, so min keeps scale.
		float usedScale = (float)Math.min(Math.pow(scale/10F,0.9)*10d,scale);
		return spawn(level,x,y,z,usedScale,0,sound);
	}

	/// Spawns a balefire Torex with sound enabled.
	public static CytavoTorexEntity balefire(ServerLevel level,double x,double y,double z,float scale) {
		return balefire(level,x,y,z,scale,true);
	}

	/// Spawns a balefire Torex, optionally with sound.
	public static CytavoTorexEntity balefire(ServerLevel level,double x,double y,double z,
			float scale,boolean sound) {
		return spawn(level,x,y,z,scale,1,sound);
	}

	/// Spawns a digamma Torex with sound enabled.
	public static CytavoTorexEntity digamma(ServerLevel level,double x,double y,double z,float scale) {
		return digamma(level,x,y,z,scale,true);
	}

	/// Spawns a digamma Torex, optionally with sound.
	public static CytavoTorexEntity digamma(ServerLevel level,double x,double y,double z,
			float scale,boolean sound) {
		return spawn(level,x,y,z,scale,2,sound);
	}

	/// Spawns an endothermic Torex with sound enabled.
	public static CytavoTorexEntity endothermic(ServerLevel level,double x,double y,double z,float scale) {
		return endothermic(level,x,y,z,scale,true);
	}

	/// Spawns an endothermic Torex, optionally with sound.
	public static CytavoTorexEntity endothermic(ServerLevel level,double x,double y,double z,
			float scale,boolean sound) {
		return spawn(level,x,y,z,scale,3,sound);
	}

	private static CytavoTorexEntity spawn(ServerLevel level,double x,double y,double z,float scale,
			int type,boolean sound) {
		// Creating and adding the entity must happen on the server thread. Called from anywhere
		// else, this throws instead of spawning.
		if (!level.getServer().isSameThread())
			throw new IllegalStateException("Torex producer outside server thread");
		CytavoTorexEntity entity = new CytavoTorexEntity(CursedEntities.ENTITY_CURSED_TOREX.get(),level)
				.setScale(Mth.clamp(scale*0.01F,0.25F,5F)).setTorexType(type);
		entity.setPos(x,y,z);
		entity.soundEnabled(sound);
		// A refused admission throws rather than returning an entity that is not in the level.
		if (!level.addFreshEntity(entity))
			throw new IllegalStateException("LCE Torex admission refused at "+entity.position());
		return entity;
	}

	public static void register() {}
}
