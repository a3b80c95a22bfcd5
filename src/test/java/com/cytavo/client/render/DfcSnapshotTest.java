/*
 * Builds a hot DFC core with a ring of emitter, absorber and stabilizer, plus a second core built
 * with false. The server ticks, then each core's synced state is copied through its own write and
 * read. DfcCoreSnapshot and DfcComponentSnapshot are extracted from those entities and checked for
 * meshes, materials, colours, scales, lightning tubes, beams and flares. Expected values come from
 * the block entities' own state, such as temperature, received energy and the emitter's last
 * trace, so the test follows whatever the server simulated.
 */
package com.cytavo.client.render;

import static com.cytavo.TestServer.tick;
import static com.cytavo.blockentity.machine.dfc.DfcTesting.core;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.blockentity.machine.dfc.DfcTesting;
import com.cytavo.items.machine.DfcLens;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.items.ModItems;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** What a DFC core and its components draw, read from their synced state on the stand-in server. */
class DfcSnapshotTest {
	private static final float EPSILON = 1e-4F;

	/** The client's copy: every synced unit written and read back. */
	private static void sync(MachineBlockEntity machine) {
		// Bit n of the mask marks sync unit n as one the entity sends.
		long mask = machine.syncUnitMask();
		for (int unit = 0; unit < 64; unit++) {
			if ((mask >>> unit & 1) == 0) continue;
			ByteBuf buffer = Unpooled.buffer();
			// Each unit is written into a fresh buffer and read straight back into the same
			// entity, so the snapshot sees what a client would decode.
			machine.writeSyncUnit(unit, buffer);
			machine.readSyncUnit(unit, buffer);
		}
	}

	private static float scale(Matrix4f pose) {
		// Only the x scale is read, and every pose is compared by it.
		return pose.getScale(new Vector3f()).x;
	}

	@Test
	void aHotCoreIsAnOrbInShellsWithLightningFromItsFeedersAndBeamsToItsAbsorbers() {
		BlockPos at = new BlockPos(70_300, 100, 0);
		// The cold core sits 40 blocks south, away from the ring around the hot one.
		DfcChamberBlockEntity cold = core(at.south(40), false);
		DfcChamberBlockEntity core = core(at, true);
		DfcTesting.Ring ring = DfcTesting.Ring.around(at);
		DfcEmitterBlockEntity emitter = ring.emitter();
		DfcReceiverBlockEntity absorber = ring.absorber();
		DfcStabilizerBlockEntity stabilizer = ring.stabilizer();
		// Twenty server ticks give the hot core time to heat and the ring time to act.
		tick(20);
		sync(core);
		sync(cold);

		// Without catalysts the core only sparks.
		DfcCoreSnapshot standby = DfcCoreSnapshot.extract(cold, 0);
		assertTrue(standby.sparks);
		assertEquals(List.of(), standby.draws);
		assertNull(standby.flare);

		DfcCore state = (DfcCore) core;
		double temperature = state.dfc$temperature();
		assertTrue(temperature >= 100, "temperature " + temperature);
		DfcCoreSnapshot hot = DfcCoreSnapshot.extract(core, 0);
		assertFalse(hot.sparks);
		int color = core.color & 0xFFFFFF;
		assertEquals(color, hot.color);
		// The orb grows with log10 of the temperature: size 1 at 100, 2 at 10,000.
		float size = (float) Math.clamp(1 + Math.log10(temperature / 100) * 0.5, 1, 4);
		// The seven draws are the orb, five glow shells and the void.
		assertEquals(7, hot.draws.size());
		DfcCoreSnapshot.Draw orb = hot.draws.get(0);
		assertEquals("sphere_uv", orb.mesh());
		assertEquals(DfcCoreSnapshot.Material.OPAQUE_CULL, orb.material());
		assertEquals(0xFF000000 | color, orb.color());
		assertEquals(0.5F * size, scale(orb.pose()), EPSILON);
		for (int shell = 0; shell < 5; shell++) {
			DfcCoreSnapshot.Draw glow = hot.draws.get(1 + shell);
			assertEquals("sphere_uv", glow.mesh());
			assertEquals(DfcCoreSnapshot.Material.ADDITIVE_CULL, glow.material());
			// Each shell carries alpha 25 on the core's colour.
			assertEquals(25 << 24 | color, glow.color());
			// The shells scale from 0.6 up to 1.0 times the orb size.
			assertEquals((shell + 6) * 0.1F * size, scale(glow.pose()), EPSILON);
		}
		// A singularity core carries its black void.
		assertEquals(0, state.dfc$coreType());
		DfcCoreSnapshot.Draw void_ = hot.draws.get(6);
		assertEquals("sphere_ruv", void_.mesh());
		assertEquals(DfcCoreSnapshot.Material.PREMULTIPLIED, void_.material());
		assertEquals(0.45F * size, scale(void_.pose()), EPSILON);
		assertNotNull(hot.flare);
		assertEquals(0.1F * size, scale(hot.flare), EPSILON);

		// Lightning from the emitter and the stabilizer runs to the core's centre, widening toward it.
		assertEquals(2, hot.tubes.size());
		for (DfcCoreSnapshot.Tube tube : hot.tubes) {
			// The emitter and the stabilizer both sit 4 blocks from the core.
			assertEquals(4, tube.distance(), 1e-9);
			assertEquals(0.05, tube.startRadius());
			assertEquals(0.25 * size, tube.endRadius(), EPSILON);
			// Moving the tube's full length along its local -z axis must end at the centre of the
			// core's block.
			Vector3f end = tube.pose().transformPosition(0, 0, (float) -tube.distance(), new Vector3f());
			assertEquals(0.5F, end.x, EPSILON);
			assertEquals(0.5F, end.y, EPSILON);
			assertEquals(0.5F, end.z, EPSILON);
		}
		// A spiral beam runs to the absorber, thicker the more it receives.
		assertEquals(1, hot.beams.size());
		DfcComponentSnapshot.Beam beam = hot.beams.getFirst();
		double multiplier = ((DfcAbsorber) absorber).dfc$renderMultiplier(((DfcAbsorber) absorber).dfc$received());
		assertTrue(multiplier > 0);
		// The absorber sits 4 blocks east of the core.
		assertEquals(new Vec3(4, 0, 0), beam.direction());
		assertEquals(DfcBeamPath.Wave.SPIRAL, beam.wave());
		assertEquals(8, beam.segments());
		// Radius and thickness both grow linearly with the absorber's render multiplier.
		assertEquals(0.25 * multiplier, beam.radius(), EPSILON);
		assertEquals(0.5 * multiplier, beam.thickness(), EPSILON);
		assertEquals(color, beam.outer());
		assertEquals(0xFFFFFF, beam.inner());

		// The emitter beams at what its trace hit: a straight core beam and a jittering one, in its colours.
		DfcComponentSnapshot fired = DfcComponentSnapshot.extract(emitter, 0);
		assertEquals(DfcModelParts.Kind.EMITTER, fired.kind);
		assertTrue(((DfcEmitter) emitter).dfc$active());
		assertEquals(2, fired.beams.size());
		DfcComponentSnapshot.Beam straight = fired.beams.get(0), jitter = fired.beams.get(1);
		// The thickness is max(1, log10(prev) - 6) / 8, so any prev up to 10^7 gives 1/8.
		float thickness = (float) Math.max(1, Math.log10(Math.max(1, emitter.prev)) - 6) / 8F;
		Vec3 hit = ((DfcEmitter) emitter).dfc$ray().getLocation().subtract(Vec3.atCenterOf(emitter.getBlockPos()));
		assertEquals(hit, straight.direction());
		// The trace hit lies east of the emitter, no farther than the 4 blocks to the core.
		assertTrue(hit.x > 0 && hit.x <= 4, "hit " + hit);
		assertEquals(DfcBeamPath.Wave.STRAIGHT, straight.wave());
		assertEquals(thickness, straight.thickness(), 1e-6F);
		assertEquals(0x5B1D00, straight.outer());
		assertEquals(0x7F7F7F, straight.inner());
		assertEquals(DfcBeamPath.Wave.RANDOM, jitter.wave());
		// The jitter beam gets two segments per block of hit length, with at least one.
		assertEquals(Math.max(1, (int) (hit.length() * 2)), jitter.segments());
		assertEquals(thickness * 0.4F, jitter.thickness(), 1e-6F);

		// The stabilizer shows its lens in the lens's colour and beams the 4 blocks to the core.
		DfcComponentSnapshot field = DfcComponentSnapshot.extract(stabilizer, 0);
		int lens = ((DfcLens) ModItems.AMS_LENS.get()).dfc$outerColor() & 0xFFFFFF;
		assertEquals(List.of("Lens", "Glass"), field.draws.stream().map(DfcComponentSnapshot.Draw::part).toList());
		assertEquals(0xFF000000 | lens, field.draws.get(0).color());
		// The stabilizer sits 4 blocks south of the core, so its beam points along +z.
		assertEquals(new Vec3(0, 0, 4), field.beams.get(0).direction());
		assertEquals(lens, field.beams.get(0).outer());
		// Two segments per block over 4 blocks give 8.
		assertEquals(8, field.beams.get(1).segments());

		// The absorber's flare sits on its face toward the core while energy arrives.
		DfcComponentSnapshot taking = DfcComponentSnapshot.extract(absorber, 0);
		assertEquals(new Vec3(0, 0.5, 0.5), taking.flare);
		// The absorber's snapshot carries no beams of its own.
		assertEquals(List.of(), taking.beams);
	}
}
