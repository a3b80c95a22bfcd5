/*
 * Snapshots a torex entity into flat per-frame arrays for the renderers. extract copies the
 * cloudlet list, drops condensation cloudlets and sorts the rest far to near from the player, then
 * fills parallel position, size, colour and packed-light arrays that share one index per cloudlet.
 * It then places up to three flares and sizes the opening flash from the entity's age and scale.
 * Throughout, it tracks extent, the farthest any drawn element reaches from the entity origin.
 * Positions are relative to the entity, so they can be drawn under the entity's pose.
 */
package com.cytavo.client.render;

import com.cytavo.entity.effect.CytavoTorexEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

public record CytavoTorexFrame(
		float[] x,
		float[] y,
		float[] z,
		float[] size,
		int[] additive,
		int[] smoke,
		int[] additiveLight,
		int[] smokeLight,
		float[] flareX,
		float[] flareY,
		float[] flareZ,
		float flareSize,
		int flareColor,
		int flareLight,
		boolean flash,
		float flashSize,
		float flashY,
		int flashColor,
		float extent
) {
	public static CytavoTorexFrame extract(CytavoTorexEntity entity,float a) {
		// Filtering and sorting a copy leaves the entity's own list untouched.
		var cloudlets = new ArrayList<>(entity.lceCloudlets);
		var camera = Minecraft.getInstance().player.position();
		cloudlets.removeIf(x -> x.type == CytavoTorexEntity.TorexType.CONDENSATION);
		// Negated squared distance sorts farthest first, so nearer cloudlets come later and draw
		// over them. The distance uses each cloudlet's initial position, not its interpolated one.
		cloudlets.sort(Comparator.comparingDouble(c -> -distance(c,camera)));
		float[] cx = new float[cloudlets.size()];
		float[] cy = new float[cloudlets.size()];
		float[] cz = new float[cloudlets.size()];
		float[] s = new float[cloudlets.size()];
		int[] ad = new int[cloudlets.size()];
		int[] sm = new int[cloudlets.size()];
		int[] aLight = new int[cloudlets.size()];
		int[] sLight = new int[cloudlets.size()];
		float e = 0;
		for (int i = 0; i < cloudlets.size(); i++) {
			var cloudlet = cloudlets.get(i);

			var pos = cloudlet.getInterpPos(a);
			cx[i] = (float)(pos.x - entity.getX());
			cy[i] = (float)(pos.y - entity.getY());
			cz[i] = (float)(pos.z - entity.getZ());
			s[i] = cloudlet.getScale();

			float multiplier = 0.75f;
			float prebrightness = multiplier * cloudlet.colorMod;
			var col = cloudlet.getInterpColor(a);
			var alpha = cloudlet.getAlpha();
			float r = Math.max(0f,(float)col.x * prebrightness);
			float g = Math.max(0f,(float)col.y * prebrightness);
			float b = Math.max(0f,(float)col.z * prebrightness);
			// The light level is the mean channel scaled to 0..240 with a floor of 48. For
			// example, a mean of 0.5 gives 120, and a mean of 0.1 gives 24, which is raised to 48.
			int br = (int)Math.max(48,Math.min((r+g+b)/3.0,1)*240);
			// Packs the same level into the block light (low 16 bits) and the sky light (high 16
			// bits).
			aLight[i] = br | br << 16;
			r = Math.min(1,r);
			g = Math.min(1,g);
			b = Math.min(1,b);
			// The additive colour is stretched so dim channels drop out: 0.5 becomes 0.4, 1.0
			// stays 1.0, and anything below about 0.167 becomes 0.
			ad[i] = ARGB.colorFromFloat(alpha,Math.max(r*1.2f-0.2f,0),Math.max(g*1.2f-0.2f,0),Math.max(b*1.2f-0.2f,0));

			// The smoke layer restarts from the raw colour with a 0.35 floor per channel, so dark
			// cloudlets still get visible smoke and a lightmap level of at least 84.
			r = Math.max(0.35f,(float)col.x * prebrightness);
			g = Math.max(0.35f,(float)col.y * prebrightness);
			b = Math.max(0.35f,(float)col.z * prebrightness);
			br = (int)Math.max(48,Math.min((r+g+b)/3.0,1)*240);
			sLight[i] = br | br << 16;
			r = Math.min(1,r);
			g = Math.min(1,g);
			b = Math.min(1,b);
			// Brighter smoke is made more transparent. A mean of 0.5 gives luminance 0.375 and
			// alpha times 0.625, and a mean of about 0.917 or more makes it fully transparent.
			float luminance = (((r+g+b)/3)-0.25f)*1.5f;
			sm[i] = ARGB.colorFromFloat(alpha*Math.max(0,1.0f-Math.max(luminance,0)),r,g,b);

			// Adding twice the size beyond each centre covers the whole billboard.
			e = Math.max(e,(float)Math.sqrt(cx[i]*cx[i] + cy[i]*cy[i] + cz[i]*cz[i])+s[i]*2);
		}

		// Flare
		float scale = (float)entity.getScaleVal();
		float age = entity.age()+a;
		float maxAge = 600*scale;
		// Flare alpha falls linearly from 1 to 0 over maxAge and stays 0 afterwards. With scale 1
		// at age 300, maxAge is 600 and alpha is 0.5.
		float alpha = Math.min(1,(maxAge-Math.min(age,maxAge))/maxAge);
		// Flares are emitted only until the whole-number age passes maxAge.
		int flareCount = entity.age() < maxAge+1 ? 3 : 0;
		float[] fx = new float[flareCount];
		float[] fy = new float[flareCount];
		float[] fz = new float[flareCount];
		// Seeding with the entity id gives the same flare offsets on every frame for that entity.
		var rng = new Random(entity.getId());
		float fsize = (float)(entity.rollerSize*10);
		for (int i = 0; i < flareCount; i++) {
			fx[i] = (float)(rng.nextGaussian()*0.5*entity.rollerSize);
			fy[i] = (float)(entity.coreHeight + (float)(rng.nextGaussian()*0.5*entity.rollerSize));
			fz[i] = (float)(rng.nextGaussian()*0.5*entity.rollerSize);
			e = Math.max(e,(float)Math.sqrt(fx[i]*fx[i]+fy[i]*fy[i]+fz[i]*fz[i])+fsize*2);
		}

		//Flash
		float flashMaxAge = scale*15;
		// The flash lasts six flashMaxAge spans, which is 90 at scale 1.
		boolean flash = age <= flashMaxAge*12/2;
		float usedAge = age;
		double blastPos = usedAge / flashMaxAge * 2;
		float fFlashSize;
		double fFlashAlpha;
		// Before blastPos 1 the size eases out from 0 to scale. After that it grows as
		// sqrt(blastPos), capped at sqrt(20), while alpha reaches 0 at blastPos 9. Example at
		// scale 1 and age 3.75: blastPos is 0.5, f is 0.75, and the final size is 37.5.
		if (blastPos < 1) {
			double f = 1 - Math.pow(1 - blastPos, 2);
			fFlashSize = scale * (float)f;
			fFlashAlpha = 1;
		} else {
			fFlashSize = scale * (float)Math.sqrt(Math.min(blastPos, 20));
			fFlashAlpha = Math.max(1 - Math.sqrt((blastPos - 1) / 8), 0);
		}
		fFlashSize *= 50;
		if (flash) {
			e = Math.max(e,(float)entity.coreHeight*0.8f+7.1f*fFlashSize);
		}
		return new CytavoTorexFrame(
				cx,cy,cz,s,ad,sm,aLight,sLight,
				fx,fy,fz,fsize,
				ARGB.colorFromFloat(alpha,1,1,1),(int)(240*alpha)*65537,
				flash,
				fFlashSize,
				(float)entity.coreHeight*0.8f,
				ARGB.colorFromFloat((float)fFlashAlpha,1,1,1),
				e
		);
	}

	/**
	 * Squared distance is enough for ordering and avoids a square root.
	 */
	private static double distance(CytavoTorexEntity.Cloudlet cloudlet,Vec3 camera) {
		double x = camera.x-cloudlet.initPosX;
		double y = camera.y-cloudlet.initPosY;
		double z = camera.z-cloudlet.initPosZ;
		return x*x + y*y + z*z;
	}
}
