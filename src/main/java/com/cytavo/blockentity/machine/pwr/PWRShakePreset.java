/*
 * Derives camera-shake settings from reactor size and toughness: near presets are shorter,
 * stronger and less bloom-dulled than far ones.
 */
package com.cytavo.blockentity.machine.pwr;

public record PWRShakePreset(float range,float intensity,float curve,float speed,float duration,double blurDulling,double bloomDulling) {
	public static PWRShakePreset source(double size,int toughness,boolean far) {
		if (!Double.isFinite(size) || size <= 0 || toughness < 0)
			throw new IllegalArgumentException("Invalid PWR shake dimensions/toughness");
		// For toughness 40000 the root is 2, so far duration is 10 and near duration about 6.67,
		// with near bloom 16*(0.8125-0.1)/0.75, about 15.2.
		double root = Math.pow(toughness/10_000.0,0.5);
		float durationMultiplier = (float)root;
		float duration = 5;
		if (!far) duration /= 1.5;
		duration *= durationMultiplier;
		double bloom = 16;
		if (!far) {
			bloom *= 0.75;
			bloom *= (float)((0.8125-root/20)/0.75d);
		}
		return new PWRShakePreset((float)(size*(far ? 9 : 4)),far ? 2 : 8,2,far ? 2 : 8,duration,far ? 32 : 16,bloom);
	}
}
