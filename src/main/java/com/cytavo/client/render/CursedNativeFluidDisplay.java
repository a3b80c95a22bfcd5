/*
 * Finds the still sprite a screen draws for a fluid. still first asks the block atlas for the
 * fluid's own forgefluid sprite. If that sprite is not stitched, it takes one of three default
 * sprites, chosen by the fluid's gaseous or viscous trait. Both lookups go through sprite, which
 * compares names so that the atlas's missing sprite comes back as null instead of a real sprite.
 */
package com.cytavo.client.render;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.cytavo.inventory.fluid.CursedNativeFluidSprites;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * The still sprite a fluid shows in tanks and gauges: its own forgefluid sprite on the block
 * atlas, else the default gas, viscous or liquid sprite of CursedNativeFluidSprites.
 */
public final class CursedNativeFluidDisplay {
	private CursedNativeFluidDisplay() {}

	/**
	 * Null for the empty fluid, and when neither the fluid's sprite nor its default is stitched.
	 * For example cytavo:oxygen looks for cytavo:block/forgefluid/oxygen_still.
	 */
	public static @Nullable TextureAtlasSprite still(Fluid fluid) {
		if (fluid == Fluids.EMPTY) return null;
		TextureAtlasSprite own = sprite(NTMFluids.sprite(fluid, "block/forgefluid/", "_still"));
		if (own != null) return own;
		// Gaseous is tested before viscous, so a fluid with both traits takes the gas sprite. A
		// fluid with neither trait takes the liquid sprite.
		Identifier fallback = NTMFluidProperties.hasTrait(fluid, FluidTraitSimple.FT_Gaseous.class) ? CursedNativeFluidSprites.GAS
				: NTMFluidProperties.hasTrait(fluid, FluidTraitSimple.FT_Viscous.class) ? CursedNativeFluidSprites.VISCOUS
				: CursedNativeFluidSprites.LIQUID;
		return sprite(fallback);
	}

	/// The block atlas sprite of that name; the atlas hands out its missing sprite for an unknown one.
	private static @Nullable TextureAtlasSprite sprite(Identifier name) {
		TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, name));
		// The name comparison is what makes an unknown name return null. Without it, the missing
		// sprite would pass as the fluid's own sprite, and still would never reach its fallback.
		return sprite == null || !name.equals(sprite.contents().name()) ? null : sprite;
	}
}
