/*
 * Builds ElevatorFrame snapshots for each elevator piece: cabin, counterweight, buffer and floor
 * door. cabin and weight start from an interpolated yaw, add five cables running to the pulley
 * when one is set, and then add their own meshes. door and button are shared helpers that place
 * door leaves, arrows, digits and panel buttons under a parent pose. Every method only reads
 * entity or view state and returns a built frame.
 */
package com.cytavo.client.render;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorStyle;
import com.cytavo.blockentity.machine.elevator.ElevatorView;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * The pure math and captured entity state for every elevator representation.
 */
public final class ElevatorFrames {
	private ElevatorFrames() {
	}

	public static ElevatorFrame cabin(ElevatorCabinEntity cabin,float a) {
		ElevatorView view = cabin.view();
		ElevatorFrame.Builder frame = new ElevatorFrame.Builder();
		float yaw = Mth.rotLerp(a,cabin.yRotO,cabin.getYRot());
		Matrix4f root = ElevatorPoses.entity(new Matrix4f(),yaw);
		BlockPos pulley = view.pulleyPosition();
		// Cables are added only when the view reports a pulley position; their end is the centre
		// of the pulley block in X and Z.
		if (pulley != null) {
			cables(frame,root,cabin,a,new Vec3(pulley.getX() + 0.5,pulley.getY(),pulley.getZ() + 0.5),2.5F);
		}
		frame.part("otis_s6","Frames",ElevatorMeshes.SUPPORT,root);
		for (int side=0; side < 6; side++) {
			ElevatorStyle style = view.style(side);
			if (style == null)
				continue;
			Matrix4f wall = new Matrix4f(root);
			// Sides 0 and 1 keep the root orientation. Sides 2 to 5 turn by 90° per step about Y;
			// for example, side 4 turns by 180°.
			if (side >= 2)
				wall.rotateY((float)Math.toRadians(90 * (side - 2)));
			switch (style) {
				case S6_FLOOR -> {
					frame.part("otis_s6","Floor",ElevatorMeshes.texture("s6/floor"),wall);
					frame.part("otis_s6","FloorSide",ElevatorMeshes.SUPPORT,wall);
				}
				case S6_CEILING -> {
					frame.part("otis_s6","Ceiling",ElevatorMeshes.texture("s6/ceiling"),wall);
					frame.part("otis_s6","CeilingSide",ElevatorMeshes.SUPPORT,wall);
				}
				case S6_WALL -> {
					frame.part("otis_s6","WallFrames",ElevatorMeshes.SUPPORT,wall);
					frame.part("otis_s6","WallOut",ElevatorMeshes.SUPPORT,wall);
					frame.part("otis_s6","WallIn",ElevatorMeshes.texture("s6/wall"),wall);
				}
				case S6_WINDOW -> {
					frame.part("otis_s6","WallFrames",ElevatorMeshes.SUPPORT,wall);
					frame.part("otis_s6","WallOut",ElevatorMeshes.texture("s6/window"),wall);
					frame.part("otis_s6","WallIn",ElevatorMeshes.texture("s6/window"),wall);
				}
				case S6_DOOR,SKYLIFT_DOOR -> {
					boolean sky = style == ElevatorStyle.SKYLIFT_DOOR;
					// Doors open only on a side that has an exterior door (indexed from side 2);
					// on other sides they are drawn closed with an opening of 0.
					float opening = view.hasExteriorDoor(side-2) ? view.innerDoor() : 0;
					door(
						frame,wall,sky,opening,view.arrow(),view.displayFloor(),view.hasPower()
					);
					for (ElevatorButton button : view.buttons()) {
						// A button counts as held when pressedTicks is zero or more, and a held
						// button is drawn lit even if it is not enabled.
						boolean held = view.pressedTicks(button) >= 0;
						button(
							frame,wall,sky,button,view.buttonEnabled(button) || held,held
						);
					}
				}
			}
		}
		return frame.build();
	}

	public static ElevatorFrame weight(ElevatorWeightEntity weight,float a) {
		ElevatorFrame.Builder frame = new ElevatorFrame.Builder();
		Matrix4f root = ElevatorPoses.entity(new Matrix4f(),Mth.rotLerp(a,weight.yRotO,weight.getYRot()));
		frame.part("weight","Weight",ElevatorMeshes.SUPPORT,root);
		BlockPos pulley = weight.pulleyPosition();
		if (pulley != null) {
			// The cable end is moved 1.4062 blocks along the pulley's facing turned clockwise,
			// away from the pulley centre.
			Direction face = weight.pulleyFacing().getClockWise();
			cables(
				frame,root,weight,a,new Vec3(
					pulley.getX() + 0.5 + face.getStepX() * 1.4062,pulley.getY(),
					pulley.getZ() + 0.5 + face.getStepZ() * 1.4062
				),3.0625F
			);
		}
		return frame.build();
	}

	private static void cables(
		ElevatorFrame.Builder frame,Matrix4fc root,Entity entity,float a,
		Vec3 end,float anchorY
	) {
		// The entity position is interpolated with the partial tick so the cables follow the
		// smoothed model and not the last tick's position.
		double x = Mth.lerp(a,entity.xOld,entity.getX());
		double y = Mth.lerp(a,entity.yOld,entity.getY());
		double z = Mth.lerp(a,entity.zOld,entity.getZ());
		Vector3f difference = new Vector3f(
			(float)(end.x - x),(float)(end.y - y - anchorY),(float)(end.z - z)
		);
		// The world-space offset from the anchor (anchorY above the entity) to the cable end is
		// turned into the root's local frame. transformDirection ignores translation, so only the
		// rotation is undone.
		new Matrix4f(root).invert().transformDirection(difference);
		// Five cables are drawn, indexed -2 to 2, and ElevatorPoses.cable places each one by its
		// index.
		for (int cable=-2; cable <= 2; cable++) {
			frame.part(
				"cable","",ElevatorMeshes.ROPE,
				new Matrix4f(root).mul(ElevatorPoses.cable(new Matrix4f(),difference,anchorY,cable))
			);
		}
	}

	public static ElevatorFrame buffer(ElevatorBufferBlockEntity buffer,float a) {
		ElevatorFrame.Builder frame = new ElevatorFrame.Builder();
		Matrix4f root = ElevatorPoses.block(
			new Matrix4f(),buffer.getBlockState().getValue(MultiblockCoreBlock.FACING)
		).scale(0.7164179F);
		ElevatorCabinEntity cabin = buffer.cabin();
		// With no cabin, y is 0 and bufferLength is told there is no cabin, so it does not rely on
		// that y.
		double y = cabin == null ? 0 : Mth.lerp(a,cabin.yOld,cabin.getY());
		float length = ElevatorPoses.bufferLength(buffer.getBlockPos().getY(),y,cabin != null);
		frame.part(
			"buffer","Move",ElevatorMeshes.texture("buffer"),
			new Matrix4f(root).mul(ElevatorPoses.bufferMove(new Matrix4f(),length))
		);
		// The Move and Scale parts share one length, so the moving cap and the spring stay
		// matched.
		frame.part(
			"buffer","Scale",ElevatorMeshes.texture("buffer"),
			new Matrix4f(root).mul(ElevatorPoses.bufferSpring(new Matrix4f(),length))
		);
		return frame.build();
	}

	public static ElevatorFrame floor(ElevatorFloorBlockEntity floor) {
		ElevatorFrame.Builder frame = new ElevatorFrame.Builder();
		Matrix4f root = ElevatorPoses.block(
			new Matrix4f(),floor.getBlockState().getValue(MultiblockCoreBlock.FACING)
		);
		boolean sky = floor.getBlockState().is(CursedBlocks.ELEVATOR_SKYLIFTFLOOR.get());
		String style = sky ? "skylift" : "s6";
		Identifier door = ElevatorMeshes.texture(sky ? "skylift/door_color" : "s6/door");
		float opening = floor.opening();
		// The leaves slide apart along X by 0.440625 times the opening; for example, an opening of
		// 1 moves each leaf 0.440625 blocks.
		frame.part("floor_walled","DoorL",door,new Matrix4f(root).translate(-0.440625f * opening,0,0));
		frame.part("floor_walled","DoorR",door,new Matrix4f(root).translate(0.440625f * opening,0,0));
		// For s6 the call button spans 0.15 to 0.85 sixteenths, so it is 0.7/16 = 0.04375 wide and
		// starts at x = 0.625 + 0.15/16 = 0.634375. Skylift spans -0.25 to 1.25 sixteenths, giving
		// 1.5/16 = 0.09375.
		double min = sky ? -0.25 : 0.15,max = sky ? 1.25 : 0.85;
		frame.quad(
			ElevatorMeshes.texture(style + "/buttons/button_" + (floor.callLit() ? "on" : "off")),root,
			0.625 + min / 16,1 + min / 16,0.501,(max - min) / 16,(max - min) / 16
		);
		return frame.build();
	}

	public static void door(
		ElevatorFrame.Builder frame,Matrix4fc parent,boolean sky,
		float opening,int arrow,String floor,boolean power
	) {
		door(frame,parent,sky,opening,arrow,floor,power,false);
	}

	/**
	 * The item flag changes only the order of draws: arrows go before the floor and logo, and the
	 * tens digit goes before the units digit. The same meshes are drawn either way.
	 */
	public static void door(
		ElevatorFrame.Builder frame,Matrix4fc parent,boolean sky,
		float opening,int arrow,String floor,boolean power,boolean item
	) {
		String source = sky ? "skylift" : "otis_s6";
		String style = sky ? "skylift" : "s6";
		Identifier door = ElevatorMeshes.texture(sky ? "skylift/door_color" : "s6/door");
		frame.part(source,"DoorFrame",ElevatorMeshes.texture(style + "/door"),parent);
		frame.part(source,"DoorL",door,new Matrix4f(parent).translate(-0.440625f * opening,0,0));
		frame.part(source,"DoorR",door,new Matrix4f(parent).translate(0.440625f * opening,0,0));

		if (item)
			arrows(frame,parent,source,style,arrow,power);
		frame.part(source,"DoorFloor",ElevatorMeshes.texture("s6/floor"),parent);
		frame.part(source,"Logo",sky ? ElevatorMeshes.texture("skylift/logo") : Identifier.parse("cytavo:textures/models/cytavo/exaprism_txt_lowres.png"),parent);
		if (sky) {
			frame.part(source,"Name",ElevatorMeshes.texture("skylift/cytavo"),parent);
			frame.part(source,"Skylift",ElevatorMeshes.texture("skylift/skylift"),parent);
		}
		if (!item)
			arrows(frame,parent,source,style,arrow,power);

		// Without power the display is two spaces. A shorter floor string is left-padded to two
		// characters, so "3" becomes " 3" and "" becomes "  ". Only the first two characters are
		// ever drawn.
		String display = power ? floor : "  ";
		if (display.length() < 2)
			display = " " + display;
		if (display.length() < 2)
			display = " " + display;
		if (item) {
			// Digits are drawn unlit.
			frame.part(source,"Digit10",ElevatorMeshes.digit(sky,display.charAt(0)),parent,true);
			frame.part(source,"Digit0",ElevatorMeshes.digit(sky,display.charAt(1)),parent,true);
		} else {
			frame.part(source,"Digit0",ElevatorMeshes.digit(sky,display.charAt(1)),parent,true);
			frame.part(source,"Digit10",ElevatorMeshes.digit(sky,display.charAt(0)),parent,true);
		}
	}

	private static void arrows(
		ElevatorFrame.Builder frame,Matrix4fc parent,String source,
		String style,int arrow,boolean hasPower
	) {
		// An arrow value of 1 lights the up arrow and -1 lights the down arrow; any other value,
		// or no power, leaves both off. A lit arrow is also drawn unlit.
		frame.part(
			source,"ArrowUp",ElevatorMeshes.texture(
				style + "/arrow_" + (hasPower && arrow == 1 ? "on" : "off")
			),parent,hasPower && arrow == 1
		);
		frame.part(
			source,"ArrowDn",ElevatorMeshes.texture(
				style + "/arrow_" + (hasPower && arrow == -1 ? "on" : "off")
			),parent,hasPower && arrow == -1
		);
	}

	private static void button(
		ElevatorFrame.Builder frame,Matrix4fc parent,boolean sky,ElevatorButton button,
		boolean enabled,boolean pressed
	) {
		// Button coordinates are in sixteenths, shifted by 11 on X; for example, x() = 11 gives x
		// = 0. The depth is the same for every button.
		double x = (-11 + button.x()) / 16.0;
		double y = button.y() / 16.0;
		double z = -0.9365;
		String style = sky ? "skylift" : "s6";
		// The fire button is a single quad whose texture is chosen by the pressed state. It gets
		// no background, label plate or label, hence the early return.
		if (button.kind() == ElevatorButton.Kind.FIRE) {
			frame.quad(
				ElevatorMeshes.texture("s6/buttons/" + (pressed ? "28275551" : "28275428")),
				parent,x - 0.0625,y - 0.0125,z,0.125,0.0875
			);
			return;
		}

		double min = sky ? -0.25 : 0.15,max = sky ? 1.25 : 0.85;
		frame.quad(
			ElevatorMeshes.texture(style + "/buttons/button_" + (enabled ? "on" : "off")),parent,
			x + min / 16,y + min / 16,z,(max - min) / 16,(max - min) / 16
		);
		frame.quad(
			ElevatorMeshes.texture(style + "/buttons/button_label"),parent,
			x - 0.0625,y,z,(sky ? 0.75 : 1) / 16.0,(sky ? 1.25 : 1) / 16.0
		);
		// The text or icon is placed at ElevatorPoses.panelLabel for the button's panel
		// coordinates, relative to the wall pose.
		Matrix4f label = new Matrix4f(parent).mul(
			ElevatorPoses.panelLabel(new Matrix4f(),button.x(),button.y())
		);
		if (button.kind() == ElevatorButton.Kind.FLOOR) {
			frame.label(Component.literal(button.label()),label);
		} else {
			// Only OPEN, CLOSE and BELL have icons; any other non-floor kind throws.
			String icon = switch (button.kind()) {
				case OPEN -> "open";
				case CLOSE -> "close";
				case BELL -> "bell";
				default -> throw new IllegalStateException("Non-label elevator button " + button.kind());
			};
			// The icon is an 11 by 11 quad in label space, moved by (1, -1) and drawn from y =
			// -11.
			frame.quad(
				ElevatorMeshes.texture("buttons/" + icon),
				new Matrix4f(label).translate(1,-1,0),0,-11,0,11,11
			);
		}
	}
}
