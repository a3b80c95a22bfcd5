/*
 * Mixin calls shouldApplyMixin once for each mixin class of the config, and this plugin answers
 * from whether the hbmspace mod is loaded. Every other hook does nothing or returns null.
 */
package com.cytavo.integration;

import com.hbm.platform.Platform;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Chooses the fog data mixin: with the space addon (hbmspace) loaded, the space set applies and the
 * plain MixinFogData does not; without it, the reverse.
 */
public final class SpaceFogMixinPlugin implements IMixinConfigPlugin {
	/**
	 * A prefix: every mixin class in this package or below it counts as part of the space set.
	 */
	private static final String SPACE_SET = "com.cytavo.mixin.compat.fog.space.";
	private static final String PLAIN_FOG_DATA = "com.cytavo.mixin.compat.fog.MixinFogData";

	@Override
	public void onLoad(String mixinPackage) {
	}

	@Override
	public String getRefMapperConfig() {
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// The two checks are opposite, so exactly one of the space set and MixinFogData applies in
		// any run.
		if (mixinClassName.startsWith(SPACE_SET)) return Platform.isModLoaded("hbmspace");
		if (mixinClassName.equals(PLAIN_FOG_DATA)) return !Platform.isModLoaded("hbmspace");
		// Mixins outside both groups always apply.
		return true;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those the config lists.
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}
}
