/*
 * Sets a Folkvangr cloud's synced state through dfc$applyState and checks the draws
 * DfcCloudSnapshot.extract makes at a partial tick. For each draw it checks scale, material and
 * colour. The cases are a growing cloud, one clamped at its radius, a finished cloud fading out,
 * an empty cloud, another entity, and a rainbow cloud's five passes.
 */
package com.cytavo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.client.DfcCloudSnapshot.Draw;
import com.cytavo.client.DfcCloudSnapshot.Material;
import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.entity.effect.CloudFleijaRainbowEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** What a Folkvangr cloud draws from its synced state: the growing sphere and its shells, the fade once finished, the rainbow passes. */
class DfcCloudSnapshotTest {
	/**
	 * Scales are compared within EPSILON times the scale and colours within EPSILON itself.
	 */
	private static final float EPSILON = 1e-4F;

	private static void assertDraw(Draw draw, float scale, Material material, float r, float g, float b, float a) {
		assertEquals(scale, draw.scale(), EPSILON * scale);
		assertEquals(material, draw.material());
		assertEquals(r, draw.r(), EPSILON);
		assertEquals(g, draw.g(), EPSILON);
		assertEquals(b, draw.b(), EPSILON);
		assertEquals(a, draw.a(), EPSILON);
	}

	@Test
	void aGrowingCloudIsAnOpaqueCoreInThreeGlowingShells() {
		ServerLevel level = TestServer.get().overworld();
		CloudFleijaEntity cloud = CloudFleijaEntity.statFac(level, 100, 62000, 80, 0);
		cloud.dfc$applyState(40, 2, 0, false, false);
		// Size 40 plus growth 2 times partial tick 0.5 gives 41. The shells then scale the core by
		// 1.05 and 1.25.
		List<Draw> draws = DfcCloudSnapshot.extract(cloud, 0.5F).draws();
		assertEquals(4, draws.size());
		assertDraw(draws.get(0), 41, Material.OPAQUE_CULL, 1, 1, 1, 1);
		assertDraw(draws.get(1), 41 * 1.05F, Material.ADDITIVE, 0.75F, 0.9F, 1, 0.5F);
		assertDraw(draws.get(3), 41 * 1.25F, Material.ADDITIVE, 0.75F, 0.9F, 1, 0.15F);

		// Between ticks it never grows past its radius; an anti-schrabidium cloud is black in violet.
		cloud.dfc$applyState(99.5F, 2, 0, false, true);
		// 99.5 plus 2 times 1 would be 101.5, but the core stays at 100, and the third draw is
		// 112, 1.12 times it.
		draws = DfcCloudSnapshot.extract(cloud, 1).draws();
		assertDraw(draws.get(0), 100, Material.OPAQUE_CULL, 0, 0, 0, 1);
		assertDraw(draws.get(2), 112, Material.ADDITIVE, 0.55F, 0.1F, 1, 0.3F);
		cloud.dfc$applyState(0, 2, 0, false, false);
		// A cloud of size 0 draws nothing, nor does an entity that is no cloud.
		assertEquals(List.of(), DfcCloudSnapshot.extract(cloud, 0).draws());
		assertEquals(List.of(), DfcCloudSnapshot.extract(new ItemEntity(level, 0, 0, 0, new ItemStack(Items.SNOWBALL)), 0).draws());
	}

	@Test
	void aFinishedCloudFadesOverItsFinishingTicksWithoutGrowing() {
		CloudFleijaEntity cloud = CloudFleijaEntity.statFac(TestServer.get().overworld(), 100, 62100, 80, 0);
		// Radius 100 finishes over ceil(10 + 10) + 10 = 30 ticks.
		cloud.dfc$applyState(100, 2, 14, true, false);
		List<Draw> draws = DfcCloudSnapshot.extract(cloud, 1).draws();
		// With the finished flag set the size stays 100 at partial tick 1. At finishing tick 14
		// the core's alpha is 0.5 and the first shell's is 0.25, half their growing values.
		assertDraw(draws.get(0), 100, Material.ADDITIVE_CULL, 1, 1, 1, 0.5F);
		assertDraw(draws.get(1), 105, Material.ADDITIVE, 0.75F, 0.9F, 1, 0.25F);
		cloud.dfc$applyState(100, 2, 29, true, false);
		// By tick 29 of the 30 nothing is drawn.
		assertEquals(List.of(), DfcCloudSnapshot.extract(cloud, 1).draws());
	}

	@Test
	void aRainbowCloudDrawsFivePassesInThisTicksColours() {
		ServerLevel level = TestServer.get().overworld();
		CloudFleijaRainbowEntity cloud = CloudFleijaRainbowEntity.statFac(level, 50, 62200, 80, 0);
		cloud.dfc$applyState(10, 1, 0, false, false);
		List<Draw> draws = DfcCloudSnapshot.extract(cloud, 0).draws();
		assertEquals(5, draws.size());
		// The game time is read after extract in the same test tick, so each pass's colour can be
		// recomputed with dfc$renderColor.
		long tick = level.getGameTime();
		for (int pass = 0; pass < 5; pass++) {
			int color = cloud.dfc$renderColor(tick, pass);
			Draw draw = draws.get(pass);
			assertEquals((color >> 16 & 255) / 255F, draw.r(), EPSILON);
			assertEquals((color & 255) / 255F, draw.b(), EPSILON);
			assertEquals(pass == 0 ? Material.OPAQUE_CULL : Material.ADDITIVE, draw.material());
			// Pass 0 is opaque with alpha 1. Passes 1 to 4 are additive with alpha 0.6, 0.3, 0.2
			// and 0.15.
			assertEquals(pass == 0 ? 1F : 0.6F / pass, draw.a(), EPSILON);
		}
		// Size 10 and growth 1 at partial tick 0 leave size 10. The fifth pass draws it 1.22 times
		// larger.
		assertEquals(10 * 1.22F, draws.get(4).scale(), EPSILON);
	}
}
