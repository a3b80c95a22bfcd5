/*
 * Drives the addon's effect entities, falling debris, a launched custom missile and the glowing
 * mob in one shared test-server overworld. Each test steps the world with tick, then reads back
 * block states, entity removal, inventories and radiation. Every test builds its scene in its own
 * x column, from 108_000 upward, so blocks and entities from one test stay clear of the next. The
 * static helpers lay a floor, add a test player or spawn a GlowingOne. Tests that leave entities
 * behind discard them at the end.
 */
package com.cytavo.entity;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.dfc.DfcCoreFaults;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;
import com.cytavo.entity.effect.Annihilation;
import com.cytavo.entity.effect.AnnihilationCubeEntity;
import com.cytavo.entity.effect.CytavoTorexEntity;
import com.cytavo.entity.effect.CytavoTorexes;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.entity.effect.PWRDebrisEntity;
import com.cytavo.entity.effect.RainbowEntity;
import com.cytavo.entity.missile.CustomNukeMissileEntity;
import com.cytavo.entity.mob.GlowingOne;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.CustomNukeMissileItem;
import com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.interfaces.TriggerResult;
import com.hbm.util.ContaminationUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EntitiesTest {
	/**
	 * One overworld serves the whole class, so every block and entity a test leaves behind stays
	 * in it for the tests that run later.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Lays a square of DECO_RBMK one block below center, (2*radius+1) blocks on a side, so
	 * anything standing on it rests at center's y. Radius 2 gives a 5×5 pad; radius 0 gives only
	 * the single block under center.
	 */
	private static void floor(BlockPos center, int radius) {
		for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++)
			LEVEL.setBlock(center.offset(dx, -1, dz), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
	}

	private static ServerPlayer player(String name, Vec3 at) {
		return TestServer.player(name, at.x, at.y, at.z);
	}

	/**
	 * The mob is added to the level, so it ticks with the world; the caller keeps the reference to
	 * check isAlive later.
	 */
	private static GlowingOne glowingOne(Vec3 at) {
		GlowingOne mob = new GlowingOne(CursedEntities.ENTITY_GLOWING_ONE.get(), LEVEL);
		mob.setPos(at.x, at.y, at.z);
		LEVEL.addFreshEntity(mob);
		return mob;
	}

	@Test
	void torexCloudLivesItsScaledLifetimeAndIsOnlyMadeOnTheServerThread() throws InterruptedException {
		// Scale 25 is a quarter of a standard cloud: 45 s * 0.25 = 225 ticks.
		CytavoTorexEntity cloud = CytavoTorexes.balefire(LEVEL, 108_000.5, 100, 0.5, 25F);
		assertEquals(1, cloud.torexType());
		assertEquals(225, cloud.getMaxAge());
		// The cloud outlives exactly its 225 ticks and is removed on the next one, so an
		// off-by-one in its age check fails one of these two asserts.
		tick(225);
		assertFalse(cloud.isRemoved());
		tick(1);
		assertTrue(cloud.isRemoved());
		// This runs on a common-pool thread, so the factory must refuse with
		// IllegalStateException, which get() wraps in an ExecutionException.
		CompletableFuture<CytavoTorexEntity> elsewhere = CompletableFuture.supplyAsync(() -> CytavoTorexes.normal(LEVEL, 108_000.5, 100, 0.5, 100F));
		ExecutionException refused = assertThrows(ExecutionException.class, elsewhere::get);
		assertInstanceOf(IllegalStateException.class, refused.getCause());
	}

	@Test
	void debrisAndShrapnelFallLandAndArePickedUpAsTheirItems() {
		BlockPos ground = new BlockPos(108_100, 100, 0);
		// The floor sits at y 99, so a piece that has landed on it should report y 100.
		floor(ground, 2);
		PWRDebrisEntity debris = new PWRDebrisEntity(LEVEL, ground.getX() + .5, ground.getY() + 3, ground.getZ() + .5, ModBlocks.DECO_RBMK.get().defaultBlockState());
		LEVEL.addFreshEntity(debris);
		AbsorberShrapnelEntity shrapnel = new AbsorberShrapnelEntity(CursedEntities.ENTITY_DFC_ABSORBER_SHRAPNEL.get(), LEVEL);
		shrapnel.kind(AbsorberShrapnelEntity.Kind.CORE);
		shrapnel.setPos(ground.getX() + 1.5, ground.getY() + 3, ground.getZ() + .5);
		LEVEL.addFreshEntity(shrapnel);
		// Forty ticks give both pieces time to fall the three blocks and settle.
		tick(40);
		assertTrue(debris.onGround() && shrapnel.onGround());
		assertEquals(ground.getY(), debris.getY(), 1e-6);
		ServerPlayer player = player("hb_scavenger", Vec3.atCenterOf(ground));
		// Interacting with a landed piece removes it and puts its item in the player's inventory.
		debris.interact(player, InteractionHand.MAIN_HAND, debris.position());
		shrapnel.interact(player, InteractionHand.MAIN_HAND, shrapnel.position());
		assertTrue(debris.isRemoved() && shrapnel.isRemoved());
		List<ItemStack> carried = player.getInventory().getNonEquipmentItems();
		// The debris piece remembers the block it was.
		assertTrue(carried.stream().anyMatch(stack -> stack.has(CursedDataComponents.ORIGIN.get())
				&& stack.get(CursedDataComponents.ORIGIN.get()).state() == ModBlocks.DECO_RBMK.get().defaultBlockState()));
		assertTrue(carried.stream().anyMatch(stack -> stack.is(CursedItems.dfcShrapnelItem(AbsorberShrapnelEntity.Kind.CORE))));
		// The player is discarded so it does not linger in the shared level.
		player.discard();
	}

	@Test
	void annihilationCubeClearsItsCubeAndKillsWhatIsInIt() {
		BlockPos center = new BlockPos(108_200, 100, 0);
		// With radius 2 the cube spans offsets -2..2 on each axis. The corner at (2, 2, -2) is
		// inside it and must be cleared; the block at x + 3 is just outside and must stay.
		LEVEL.setBlock(center.offset(2, 2, -2), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(center.offset(3, 0, 0), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		GlowingOne inside = glowingOne(Vec3.atBottomCenterOf(center.offset(1, 0, 1)));
		AnnihilationCubeEntity cube = Annihilation.startCube(LEVEL, center, 2);
		// Three ticks are enough for a cube this small to finish and remove itself.
		tick(3);
		assertTrue(cube.isRemoved());
		assertTrue(LEVEL.getBlockState(center.offset(2, 2, -2)).isAir());
		assertFalse(LEVEL.getBlockState(center.offset(3, 0, 0)).isAir());
		assertFalse(inside.isAlive());
	}

	@Test
	void folkvangrCarvesItsSphereKillsWhatIsInsideAndLeaves() {
		BlockPos center = new BlockPos(108_300, 100, 0);
		LEVEL.setBlock(center.offset(3, 0, 0), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		// With radius 8, the block 3 east is inside the sphere and the one 12 south is outside it.
		LEVEL.setBlock(center.offset(0, 0, 12), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		// A single block under the mob lets it stand rather than fall.
		floor(center.offset(0, 0, -3), 0);
		GlowingOne inside = glowingOne(Vec3.atBottomCenterOf(center.offset(0, 0, -3)));
		DfcCoreFaults.folkvangr(LEVEL, center, 8);
		// folkvangr returns nothing, so the blast entity is found by searching next to the centre,
		// and exactly one must exist.
		List<FolkvangrEntity> blasts = LEVEL.getEntitiesOfClass(FolkvangrEntity.class, new AABB(center).inflate(2), e -> true);
		assertEquals(1, blasts.size());
		// Steps one tick at a time, for at most 400 ticks, and stops as soon as the blast removes
		// itself.
		for (int tick = 0; tick < 400 && !blasts.get(0).isRemoved(); tick++) tick(1);
		assertTrue(blasts.get(0).isRemoved());
		assertTrue(LEVEL.getBlockState(center.offset(3, 0, 0)).isAir());
		assertFalse(LEVEL.getBlockState(center.offset(0, 0, 12)).isAir());
		assertFalse(inside.isAlive());
		// Discards whatever the blast left within 50 blocks.
		LEVEL.getEntities((Entity) null, new AABB(center).inflate(50)).forEach(Entity::discard);
	}

	@Test
	void rainbowKillsTheFirstThingItCrossesAndTunnelsThroughIt() {
		BlockPos start = new BlockPos(108_400, 100, 0);
		floor(start.offset(3, 0, 0), 0);
		// The target stands three blocks east of the start, on a one-block floor.
		GlowingOne target = glowingOne(Vec3.atBottomCenterOf(start.offset(3, 0, 0)));
		RainbowEntity rainbow = new RainbowEntity(CursedEntities.ENTITY_RAINBOW.get(), LEVEL);
		rainbow.setPos(start.getX() + .5, start.getY() + 1, start.getZ() + .5);
		// Moving one block per tick eastward, the rainbow reaches the target within the four ticks
		// below.
		rainbow.setDeltaMovement(1, 0, 0);
		LEVEL.addFreshEntity(rainbow);
		LEVEL.setBlock(start.offset(3, 2, 0), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		tick(4);
		assertFalse(target.isAlive());
		// The ball it tunnels round the kill is cleared.
		assertTrue(LEVEL.getBlockState(start.offset(3, 2, 0)).isAir());
		// After a further 100 ticks the rainbow must have expired on its own.
		tick(100);
		assertTrue(rainbow.isRemoved());
	}

	@Test
	void launchedCustomNukeIsArmedWithItsPartsAndBurstsInTheAir() {
		BlockPos pad = new BlockPos(108_500, 100, 0);
		LEVEL.setBlock(pad, ModBlocks.LAUNCH_PAD.get().defaultBlockState(), Block.UPDATE_ALL);
		LaunchPlatformBlockEntity platform = assertInstanceOf(LaunchPlatformBlockEntity.class, LEVEL.getBlockEntity(pad));
		// The pad is given exactly launch power, so only the missile's contents decide each result
		// below.
		platform.setPower(LaunchPlatformBlockEntity.LAUNCH_POWER);
		ItemStack unarmed = new ItemStack(CursedItems.MISSILE_CUSTOMNUKE.get());
		platform.setItem(0, unarmed);
		// A custom missile with no contents cannot launch and reports MISSING_COMPONENT.
		assertEquals(TriggerResult.MISSING_COMPONENT, platform.launchTransaction(pad.getX() + 10, pad.getZ(), null));
		ItemStack missile = new ItemStack(CursedItems.MISSILE_CUSTOMNUKE.get());
		// 95 gunpowder: 76 conventional, enough for an air burst.
		CustomNukeMissileItem.contents(missile, List.of(new ItemStack(Items.GUNPOWDER, 64), new ItemStack(Items.GUNPOWDER, 31)));
		platform.setItem(0, missile);
		// The target is ten blocks east of the pad, on the same z.
		assertEquals(TriggerResult.DETONATED, platform.launchTransaction(pad.getX() + 10, pad.getZ(), null));
		AABB around = new AABB(pad).inflate(20);
		// getFirst throws if no missile was spawned, which fails the test.
		CustomNukeMissileEntity flying = LEVEL.getEntitiesOfClass(CustomNukeMissileEntity.class, around, e -> true).getFirst();
		assertTrue(flying.detonatesInAir() && flying.survivesInterception());
		// Over the pad, within reach of the target and near the ground, it bursts on its first tick.
		tick(1);
		assertTrue(flying.isRemoved());
		// The burst clears the launch pad block itself.
		assertTrue(LEVEL.getBlockState(pad).isAir());
		LEVEL.getEntities((Entity) null, around).forEach(Entity::discard);
	}

	@Test
	void glowingOneIrradiatesTheLivingAroundItByDistance() {
		BlockPos at = new BlockPos(108_700, 100, 0);
		floor(at, 10);
		GlowingOne mob = glowingOne(Vec3.atBottomCenterOf(at));
		ServerPlayer near = player("hb_glow_near", Vec3.atBottomCenterOf(at.offset(2, 0, 0)));
		ServerPlayer far = player("hb_glow_far", Vec3.atBottomCenterOf(at.offset(9, 0, 0)));
		// Each tick the mob and the near player are put back on their spots, so their distance
		// stays exactly 2 for all 20 ticks.
		for (int tick = 0; tick < 20; tick++) {
			mob.setPos(Vec3.atBottomCenterOf(at));
			near.setPos(Vec3.atBottomCenterOf(at.offset(2, 0, 0)));
			tick(1);
		}
		// One pulse: 5 * (1 - 2/8).
		assertEquals(3.75, ContaminationUtil.getPlayerRads(near), 1e-6);
		// At 9 blocks, where 1 - 9/8 would be negative, the far player gets nothing.
		assertEquals(0, ContaminationUtil.getPlayerRads(far));
		List.of(mob, near, far).forEach(Entity::discard);
	}
}
