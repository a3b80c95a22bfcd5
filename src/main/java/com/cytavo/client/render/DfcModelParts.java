/*
 * Matches block entities to a Kind, and each Kind names its OBJ mesh, its texture and whether it
 * has a baseline item model. Also builds the poses for placed components. staticParts aims the
 * Core from the component toward its target with DfcAiming's yaw and pitch. It puts a Frame on
 * each face that the aim direction does not open. Arms go only on the face or faces whose signed
 * axis component equals the largest component magnitude, skipping arms in opened directions and on
 * kinds without arms.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.ReinforcedAbsorberBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Which OBJ parts make up each DFC component's model, and where they are posed.
 */
public final class DfcModelParts {

	/**
	 * The arguments are the mesh name, the texture name and the baseline flag. EMITTER and
	 * CREATIVE share the booster mesh, and RECEIVER and REINFORCED share the receiver texture.
	 */
	public enum Kind {
		EMITTER("booster", "core_emitter", true),
		RECEIVER("absorber", "core_receiver", true),
		INJECTOR("injector", "core_injector", true),
		STABILIZER("stabilizer", "test_texture64", true),
		REINFORCED("reinforced", "core_receiver", false),
		EXCHANGER("exchanger", "core_exchanger", false),
		CREATIVE("booster", "core_cemitter", false),
		PULSER("pulser", "core_pulser", false);

		public final Identifier mesh;
		/** Original namespace/path-without-extension; {@link #textureFile()} appends {@code textures/...png}. */
		public final Identifier texture;
		/** Whether the item has a static baseline model to fall back to. */
		public final boolean baseline;

		Kind(String mesh, String texture, boolean baseline) {
			// For example, "booster" becomes "cytavo:models/cytavo/dfc_rotatable/booster.obj".
			this.mesh = Identifier.parse("cytavo:models/cytavo/dfc_rotatable/" + mesh + ".obj");
			this.texture = Identifier.parse("cytavo:models/cytavo/dfc/" + texture);
			this.baseline = baseline;
		}

		public Identifier textureFile() {
			// "cytavo:models/cytavo/dfc/core_emitter" becomes
			// "cytavo:textures/models/cytavo/dfc/core_emitter.png".
			return Identifier.fromNamespaceAndPath(texture.getNamespace(), "textures/" + texture.getPath() + ".png");
		}
	}

	public record Part(String name, Matrix4f pose) {
	}

	private DfcModelParts() {
	}

	public static Kind kind(MachineBlockEntity entity) {
		// The checks run in this order and the first match wins, so for an entity matching two of
		// these types the earlier check decides. Anything unmatched throws.
		if (entity instanceof CreativeEmitterBlockEntity) return Kind.CREATIVE;
		if (entity instanceof ReinforcedAbsorberBlockEntity) return Kind.REINFORCED;
		if (entity instanceof DfcEmitterBlockEntity) return Kind.EMITTER;
		if (entity instanceof DfcReceiverBlockEntity) return Kind.RECEIVER;
		if (entity instanceof DfcInjectorBlockEntity) return Kind.INJECTOR;
		if (entity instanceof DfcStabilizerBlockEntity) return Kind.STABILIZER;
		if (entity instanceof CoreExchangerBlockEntity) return Kind.EXCHANGER;
		if (entity instanceof CorePulserBlockEntity) return Kind.PULSER;
		throw new IllegalArgumentException("Unknown DFC component " + entity.getType());
	}

	/** Centred on the block and turned by the aiming yaw and pitch toward the target. */
	public static Matrix4f aimed(BlockPos origin, BlockPos target) {
		// The yaw and pitch arrive in degrees and are turned into radians. The Y turn is applied
		// before the X turn, about the block centre.
		return new Matrix4f()
			.translation(0.5F, 0.5F, 0.5F)
			.rotateY((float) (DfcAiming.yaw(origin, target) * Math.PI / 180))
			.rotateX((float) (DfcAiming.pitch(origin, target) * Math.PI / 180));
	}

	/** Centred on the block and turned toward the given face. */
	public static Matrix4f face(Direction home) {
		Matrix4f pose = new Matrix4f().translation(0.5F, 0.5F, 0.5F);
		// Horizontal faces turn by 90 × (2 − the 2D data value) degrees about Y. With Minecraft's
		// order south 0, west 1, north 2, east 3, north stays unturned, south turns 180°, west 90°
		// and east −90°.
		if (home == Direction.UP) pose.rotateX((float) Math.PI / 2);
		else if (home == Direction.DOWN) pose.rotateX(-(float) Math.PI / 2);
		else pose.rotateY(90 * (2 - home.get2DDataValue()) * ((float) Math.PI / 180));
		return pose;
	}

	public static List<Part> staticParts(Kind kind, BlockPos component, BlockPos target) {
		List<Part> parts = new ArrayList<>();
		parts.add(new Part("Core", aimed(component, target)));
		Vec3 activeDirection = DfcAiming.direction(component, target);
		// This is the largest absolute component of the aim direction.
		double activeScale = Math.max(Math.abs(activeDirection.x), Math.max(Math.abs(activeDirection.y), Math.abs(activeDirection.z)));
		for (Direction face : Direction.VALUES) {
			Matrix4f pose = face(face);
			// A copy is stored, because the same pose is turned again for the arms below.
			if (!DfcAiming.opensFace(face.getOpposite(), activeDirection)) parts.add(new Part("Frame", new Matrix4f(pose)));
			// Arms only go on the face the aim points through most strongly.
			if (face.getAxis().choose(activeDirection.x, activeDirection.y, activeDirection.z) != activeScale * face.getAxisDirection().getStep()) continue;
			for (int i = 0; i < 4; i++) {
				// Arm i takes the direction its quarter turn faces. On UP this is the horizontal
				// directions in 2D order; on DOWN the same order runs reversed from 2. On a side
				// it is up, one side, down, then the other side.
				Direction arm = face == Direction.UP ? Direction.from2DDataValue(Math.floorMod(i, 4)) :
					face == Direction.DOWN ? Direction.from2DDataValue(Math.floorMod(2 - i, 4)) :
					switch (i) { case 0 -> Direction.UP; case 1 -> face.getClockWise().getOpposite(); case 2 -> Direction.DOWN; default -> face.getClockWise(); };
				// The arm is copied before the pose turns a further 90° about Z for the next arm.
				if (!DfcAiming.opensFace(arm, activeDirection) && kind != Kind.EMITTER && kind != Kind.CREATIVE && kind != Kind.EXCHANGER) parts.add(new Part("Arm", new Matrix4f(pose)));
				pose.rotateZ((float) Math.PI / 2);
			}
		}
		return parts;
	}
}
