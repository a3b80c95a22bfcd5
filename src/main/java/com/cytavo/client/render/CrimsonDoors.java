package com.cytavo.client.render;

import com.hbm.blockentity.door.DoorType;
import com.hbm.client.render.DoorAnimations;
import com.hbm.client.render.DoorRenderDefinition;
import com.hbm.client.render.DoorTextures;
import com.hbm.render.anim.AnimationSequence;
import com.hbm.render.anim.BusAnimation;
import com.hbm.render.anim.BusAnimationKeyframe;
import com.cytavo.blocks.generic.CursedDoorBlock;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Crimson-specific footprint plus mesh/UV contract hosted by a generic {@link DoorType}. */
public final class CrimsonDoors {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/decoration/doors/crimdoorlarge/texture.png");

	public final static class Crimson {
		public final DoorType kind;
		public final boolean large;
		public final float closeShakeIntensity, shakeRange, clip, leftTravel, rightTravel;
		/**
		 * travel becomes leftTravel and centerOffset becomes rightTravel. ticks, side and overhang
		 * are the ones CursedDoorBlock builds the kind from.
		 */
		private Crimson(
			boolean large,float shake,float range,int ticks,int side,int overhang,float clip,float travel,float centerOffset
		) {
			// of(this) and the model supplier both read it.
			this.large = large;
			closeShakeIntensity = shake;
			shakeRange = range;
			this.clip = clip;
			leftTravel = travel;
			rightTravel = centerOffset;
			// The kind is built on both sides by CursedDoorBlock; its look calls back into look().
			kind = large ? CursedDoorBlock.LARGE : CursedDoorBlock.SMALL;
		}

		/** The door's look, built by the kind on its first use on a client. */
		DoorRenderDefinition look(DoorType door) {
			return DoorRenderDefinition
				.builder()
				.motion(CrimsonDoorRenderer.of(this))
				.clips(DoorAnimations.of(
					() -> new BusAnimation().addBus("DOOR",new AnimationSequence()
						.jump(0,0,0)
						.to(0,1,0,50*door.ticks,BusAnimationKeyframe.IType.SIN_FULL)),
					() -> new BusAnimation().addBus("DOOR",new AnimationSequence()
						.jump(0,1,0)
						.to(0,0,0,50*door.ticks,BusAnimationKeyframe.IType.SIN_UP))
				))
				.model(() -> CrimsonDoorMeshes.mesh(large))
				.staticParts(new String[]{"Track","OuterFrame","InnerFrame"})
				.movingParts(new String[]{"DoorLeft","DoorRight"})
				.externalParts(new String[]{"Light"})
				.skins(DoorTextures.fixed(TEXTURE))
				.build(door);
		}
	}

	/**
	 * Small door: 40 ticks, side 1, overhang 2, leaves travelling 1.4375 and -0.4375.
	 */
	public static final Crimson SMALL = new Crimson(false,0.2f,20f,40,1,2,1499/1000f,1.4375f,-0.4375f);
	public static final Crimson LARGE = new Crimson(true,0.4f,30f,54,3,4,3499/1000f,3.0f,-3.0f);

	private CrimsonDoors() { }

	/** The look of a crimson door kind; CursedDoorBlock's kinds ask for it on first use. */
	public static DoorRenderDefinition look(DoorType kind) {
		return of(kind).look(kind);
	}

	public static CrimsonDoors.@Nullable Crimson of(DoorType kind) {
		// Returns null for any DoorType not built here.
		return kind == SMALL.kind ? SMALL : kind == LARGE.kind ? LARGE : null;
	}
}
