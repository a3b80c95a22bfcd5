/*
 * Defines the reactor door as a DoorType built from its duration, footprint and render definition.
 * The definition names the motion renderer, the mesh source, the static, moving and externally
 * painted groups, and one fixed skin. open and close build the animation clips on two buses,
 * HANDLE and DOOR. Each keyframe length is 50 ms per tick, so both clips span exactly TICKS.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.door.DoorType;
import com.hbm.client.render.DoorAnimations;
import com.hbm.client.render.DoorRenderDefinition;
import com.hbm.client.render.DoorTextures;
import com.hbm.render.anim.AnimationSequence;
import com.hbm.render.anim.BusAnimation;
import com.hbm.render.anim.BusAnimationKeyframe;

import net.minecraft.resources.Identifier;

/**
 * The reactor containment door as a host door type: three blocks wide and tall, two deep (the
 * front row is the frame, the row behind the extension). It plays its own sounds and shake from
 * ReactorDoorBlockEntity, so the type carries none. Opening turns the handle, then swings the leaf
 * out; closing swings the leaf shut, then turns the handle back.
 */
public final class ReactorDoor {
	/// Ticks of one opening or closing, the same span ReactorDoorBlockEntity times its events in.
	private static final int TICKS = 109;
	/// Ticks the handle takes, and the tick the leaf slams shut when closing.
	private static final int HANDLE = 43;
	/**
	 * The tick the leaf finishes closing; the handle waits until tick 66 to start turning back.
	 */
	private static final int SLAM = 46;

	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/decoration/doors/reactordoor/reactordoor.png");
	/// The door's skins, by skin index.
	public static final Identifier[] SKINS = {TEXTURE};

	/**
	 * Wall never moves. Door and Handle follow the DOOR and HANDLE buses.
	 */
	public static final DoorType KIND = DoorType
		.builder(TICKS)
		.footprint(2, 0, 0, 1, 1, 1)
		.look(door -> DoorRenderDefinition
			.builder()
			.motion(ReactorDoorRenderer.INSTANCE)
			.clips(DoorAnimations.of(ReactorDoor::open, ReactorDoor::close))
			.model(ReactorDoorMeshes::mesh)
			.staticParts(new String[]{"Wall"})
			.movingParts(new String[]{"Door", "Handle"})
			// The frames are painted per block entity by ReactorDoorModel.
			.externalParts(new String[]{"FrameA", "FrameB"})
			.skins(DoorTextures.fixed(TEXTURE))
			.build(door))
		.build();

	private ReactorDoor() {}

	/// The handle turns over the first 43 ticks, then the leaf swings open over the remaining 66.
	private static BusAnimation open() {
		// In milliseconds: the handle turns for 50 * 43 = 2150, and the leaf holds for the same
		// 2150, then swings for 50 * 66 = 3300, ending at 5450 = 50 * 109.
		return new BusAnimation()
			.addBus("HANDLE", new AnimationSequence()
				.jump(0, 0, 0)
				.to(0, 1, 0, 50 * HANDLE, BusAnimationKeyframe.IType.SIN_FULL))
			.addBus("DOOR", new AnimationSequence()
				.jump(0, 0, 0)
				.to(0, 0, 0, 50 * HANDLE)
				.to(0, 1, 0, 50 * (TICKS - HANDLE), BusAnimationKeyframe.IType.SIN_FULL));
	}

	/// The leaf swings shut over 46 ticks; from tick 66 the handle turns back until the end.
	private static BusAnimation close() {
		// In milliseconds: the leaf closes in 50 * 46 = 2300. The handle holds open for 50 * 66 =
		// 3300, then turns back for 2150, also ending at 5450.
		return new BusAnimation()
			.addBus("DOOR", new AnimationSequence()
				.jump(0, 1, 0)
				.to(0, 0, 0, 50 * SLAM, BusAnimationKeyframe.IType.SIN_UP))
			.addBus("HANDLE", new AnimationSequence()
				.jump(0, 1, 0)
				.to(0, 1, 0, 50 * (TICKS - HANDLE))
				.to(0, 0, 0, 50 * HANDLE, BusAnimationKeyframe.IType.SIN_FULL));
	}
}
