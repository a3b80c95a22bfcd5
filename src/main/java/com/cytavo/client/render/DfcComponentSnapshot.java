/*
 * Collects, for one DFC component and frame, the extra parts and beams drawn over its baked model.
 * extract switches on the component kind and reads the block entity through its DfcTarget and
 * kind-specific interfaces. It fills a list of Draw entries (mesh part, material, pose, ARGB tint)
 * and a list of Beam entries built by laser. The constructor copies both lists into immutable
 * ones. Every pose is built from DfcModelParts.aimed or from the block centre, both relative to
 * the block origin.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.client.render.RenderTextures;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.blockentity.machine.dfc.DfcStabilizer;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.items.machine.DfcLens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * What one DFC component draws on top of its baked model in one frame: the moving and tinted parts
 * (fan, lens and glass, pulser neon, rings and arm lasers), its beams and an optional hadron flare.
 * Poses are relative to the component's block origin. The native renderer and the Flywheel visual
 * draw from the same snapshot.
 */
public final class DfcComponentSnapshot {
	/// Beam colours of emitters, the creative emitter, injectors' default, exchangers and pulsers.
	private static final int EMITTER_OUTER = 0x5B1D00, EMITTER_INNER = 0x7F7F7F;
	private static final int CREATIVE_OUTER = 0x5B005B, CREATIVE_INNER = 0xFFFFFF;
	private static final int EXCHANGER_OUTER = 0x002B4F, EXCHANGER_INNER = 0x4F9FCF;
	private static final int PULSER_OUTER = 0x7F0000, PULSER_INNER = 0xFF7F7F;
	/// A stabilizer without a lens beams in this pair.
	private static final int STABILIZER_OUTER = 0x002333, STABILIZER_INNER = 0x7F7F7F;

	public enum Material {SOLID, LENS, GLASS, ADDITIVE}

	/// One mesh part of the kind's OBJ, posed within the block and tinted in ARGB.
	public record Draw(Material material, Matrix4f pose, String part, Identifier texture, int color) {}

	/**
	 * One beam: its start pose, the vector it spans, the path's wave, seed, segment count and
	 * radius, and the prism layers, their full thickness and the outer and inner colours.
	 */
	public record Beam(Matrix4f pose, Vec3 direction, DfcBeamPath.Wave wave, int seed, int segments, float radius,
			int layers, float thickness, int outer, int inner) {}

	public final DfcModelParts.Kind kind;
	public final List<Draw> draws;
	public final List<Beam> beams;
	/// Centre of the camera-facing hadron flare, or null for none.
	public final @Nullable Vec3 flare;

	private DfcComponentSnapshot(DfcModelParts.Kind kind, List<Draw> draws, List<Beam> beams, @Nullable Vec3 flare) {
		this.kind = kind;
		// List.copyOf makes the lists immutable, so a snapshot cannot change after extract
		// returns.
		this.draws = List.copyOf(draws);
		this.beams = List.copyOf(beams);
		this.flare = flare;
	}

	public static DfcComponentSnapshot extract(MachineBlockEntity machine, float partial) {
		DfcModelParts.Kind kind = DfcModelParts.kind(machine);
		DfcTarget target = (DfcTarget) machine;
		BlockPos position = machine.getBlockPos();
		BlockPos aim = target.dfc$target();
		@Nullable DfcChamberBlockEntity core = target.dfc$lastCore();
		// A component without a level uses tick 0, so its jitter seed stays fixed.
		long ticks = machine.getLevel() == null ? 0 : machine.getLevel().getGameTime();
		Identifier texture = kind.textureFile();
		// aimed serves as a template. Every Draw copies it with new Matrix4f before rotating, so
		// one draw's rotation never reaches another.
		Matrix4f aimed = DfcModelParts.aimed(position, aim);
		List<Draw> draws = new ArrayList<>();
		List<Beam> beams = new ArrayList<>();
		Vec3 flare = null;
		switch (kind) {
			case EMITTER, CREATIVE -> {
				DfcEmitter emitter = (DfcEmitter) machine;
				BlockHitResult ray = emitter.dfc$ray();
				// The beam runs to wherever the last trace ended, core, absorber or block.
				if (emitter.dfc$active() && ray != null) {
					// Ten times the power per tick makes the beam one step wider: 10^7 J is the
					// narrowest, 10^15 J eight times as wide.
					long prev = ((DfcEmitterBlockEntity) machine).prev;
					// max(1, prev) keeps log10 away from zero and negative values. For example,
					// prev 10^9 gives 9 - 6 = 3, so 3/8 = 0.375. Anything up to 10^7 stays at 1/8.
					float thickness = (float) Math.max(1, Math.log10(Math.max(1, prev)) - 6) / 8F;
					boolean creative = kind == DfcModelParts.Kind.CREATIVE;
					laser(beams, position, ray.getLocation(), creative ? CREATIVE_OUTER : EMITTER_OUTER,
							creative ? CREATIVE_INNER : EMITTER_INNER, thickness, ticks);
				}
			}
			case RECEIVER, REINFORCED -> {
				DfcAbsorber absorber = (DfcAbsorber) machine;
				// The fan turns with the absorbed rate; only the reinforced absorber has one.
				if (kind == DfcModelParts.Kind.REINFORCED)
					draws.add(new Draw(Material.SOLID, new Matrix4f(aimed).rotateZ((float) Math.toRadians(absorber.dfc$fanAngle())),
							"Fan", texture, -1));
				// While energy arrives, a flare sits on the face toward the core.
				if (absorber.dfc$received() > 0)
					flare = new Vec3(0.5, 0.5, 0.5).add(DfcAiming.direction(position, aim).scale(0.5));
			}
			case STABILIZER -> {
				DfcStabilizer stabilizer = (DfcStabilizer) machine;
				// A negative index means no lens. An id that resolves to an item that is not a
				// DfcLens also counts as no lens.
				DfcLens lens = stabilizer.dfc$lensIndex() < 0 ? null
						: BuiltInRegistries.ITEM.byId(stabilizer.dfc$lensIndex()) instanceof DfcLens held ? held : null;
				// Masking with 0xFFFFFF strips the lens colours to RGB for the beams. The Lens
				// draw adds opaque alpha back.
				int outer = lens == null ? STABILIZER_OUTER : lens.dfc$outerColor() & 0xFFFFFF;
				int inner = lens == null ? STABILIZER_INNER : lens.dfc$innerColor() & 0xFFFFFF;
				if (lens != null) draws.add(new Draw(Material.LENS, new Matrix4f(aimed), "Lens", texture, 0xFF000000 | outer));
				// The glass is always drawn, with -1, which is opaque white, as its tint.
				draws.add(new Draw(Material.GLASS, new Matrix4f(aimed), "Glass", texture, -1));
				if (stabilizer.dfc$active() && core != null)
					laser(beams, position, Vec3.atCenterOf(core.getBlockPos()), outer, inner, 0.125F, ticks);
			}
			case INJECTOR -> {
				DfcInjectorBlockEntity injector = (DfcInjectorBlockEntity) machine;
				// The injector pumps while it has a core and fuel; the beam takes the fuels' colours.
				if (core != null && (injector.tanks[0].getFill() > 0 || injector.tanks[1].getFill() > 0))
					laser(beams, position, Vec3.atCenterOf(core.getBlockPos()),
							FuzzyItemModel.color(injector.tanks[0].getTankType()) & 0xFFFFFF,
							FuzzyItemModel.color(injector.tanks[1].getTankType()) & 0xFFFFFF, 0.0625F, ticks);
			}
			case EXCHANGER -> {
				if (core != null)
					laser(beams, position, Vec3.atCenterOf(core.getBlockPos()), EXCHANGER_OUTER, EXCHANGER_INNER, 0.0625F, ticks);
			}
			case PULSER -> {
				CorePulserBlockEntity pulser = (CorePulserBlockEntity) machine;
				// Pulsing needs the pulser on, a known core and that core in detonation.
				boolean running = pulser.isOn && core != null && ((DfcCore) core).dfc$detonation();
				// Black while off, green while on and waiting, red while pulsing a detonating core.
				int neon = !pulser.isOn ? 0xFF000000 : running ? 0xFFFF2020 : 0xFF20FF20;
				draws.add(new Draw(Material.SOLID, new Matrix4f(aimed), "Neon", RenderTextures.WHITE, neon));
				if (running) {
					int charge = ((DfcCore) core).dfc$detonationTicks();
					// The rings fade in over the 480 ticks before the charge and spin twice as
					// fast once it is reached; one turn takes 10 s, then 5 s.
					float alpha = Math.clamp(charge / 480F, 0.25F, 1F);
					// For example, 2500 ms into the cycle gives 90°, or 180° once charged.
					float spin = (GameTime.millis() % 10_000L) / 10_000F * 360F * (charge >= 480 ? 2 : 1);
					// Alpha 0.5 becomes 127 in the top byte, over white.
					int ring = (int) (alpha * 255) << 24 | 0xFFFFFF;
					draws.add(new Draw(Material.ADDITIVE, new Matrix4f(aimed).rotateZ((float) Math.toRadians(spin)),
							"EnergyRingOuter", texture, ring));
					// The inner ring turns the opposite way to the outer one.
					draws.add(new Draw(Material.ADDITIVE, new Matrix4f(aimed).rotateZ((float) Math.toRadians(-spin)),
							"EnergyRingInner", texture, ring));
					// Each arm carries its laser a quarter turn further about the arm's face.
					for (DfcModelParts.Part part : DfcModelParts.staticParts(kind, position, aim))
						if (part.name().equals("Arm"))
							draws.add(new Draw(Material.ADDITIVE, new Matrix4f(part.pose()).rotateZ((float) Math.PI / 2),
									"ArmLaser", texture, ring));
					laser(beams, position, Vec3.atCenterOf(core.getBlockPos()), PULSER_OUTER, PULSER_INNER,
							charge >= 480 ? 0.25F : 0.125F, ticks);
				}
			}
		}
		return new DfcComponentSnapshot(kind, draws, beams, flare);
	}

	/**
	 * A laser from the block centre to a point: a straight two-layer core beam plus a jittering
	 * one, re-seeded every tick. Nothing is added for a point at the centre itself.
	 */
	private static void laser(List<Beam> out, BlockPos from, Vec3 to, int outer, int inner, float thickness, long ticks) {
		// The direction is measured from the block centre, which is also where the beam pose
		// starts.
		Vec3 direction = to.subtract(Vec3.atCenterOf(from));
		double length = direction.length();
		// A target at the exact centre gives zero length, and no beam is added.
		if (length <= 0) return;
		Matrix4f pose = new Matrix4f().translation(0.5F, 0.5F, 0.5F);
		out.add(new Beam(pose, direction, DfcBeamPath.Wave.STRAIGHT, 0, 1, 0F, 2, thickness, outer, inner));
		// Two points per block along the beam, each pushed up to 1/8 block off the axis.
		out.add(new Beam(new Matrix4f(pose), direction, DfcBeamPath.Wave.RANDOM, (int) (ticks % 1000),
				Math.max(1, (int) (length * 2)), 0.125F, 2, thickness * 0.4F, outer, inner));
	}
}
