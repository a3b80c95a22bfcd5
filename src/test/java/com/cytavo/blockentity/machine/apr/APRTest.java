/*
 * Exercises an APR core from configuration to failure. A creative player uses the core to open its
 * configuration menu and sends chamber radii, and the build places every required cell. Further
 * uses assemble the reactor and open its main menu for the control value. With coolant and
 * particle items loaded, power must reach a receiver under the outlet. Breaking one required cell
 * disassembles the reactor, with an endothermic blast only when particles are stored; layout rules
 * are checked by calling configure and assemble directly.
 */
package com.cytavo.blockentity.machine.apr;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.entity.effect.EndothermicBlast;
import com.cytavo.inventory.container.APRConfigurationMenu;
import com.cytavo.inventory.container.APRMainMenu;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.APRConfigurationPayload;
import com.cytavo.packet.APRControlPayload;
import com.hbm.packet.PacketWire;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class APRTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Simulates a right-click with an empty hand, hitting the block's centre from above; what it
	 * does depends on the core's state, as the first test walks through.
	 */
	private static void use(ServerPlayer player, BlockPos pos) {
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	/**
	 * instabuild is the creative flag; the tests rely on it to have the structure placed for them.
	 */
	private static ServerPlayer player(String name, BlockPos at, boolean creative) {
		ServerPlayer player = TestServer.player(name, at.getX() + .5, at.getY() + 1, at.getZ() + .5);
		player.getAbilities().instabuild = creative;
		return player;
	}

	private static APRCoreBlockEntity core(BlockPos pos) {
		LEVEL.setBlock(pos, CursedBlocks.APR_CORE.get().defaultBlockState(), Block.UPDATE_ALL);
		return assertInstanceOf(APRCoreBlockEntity.class, LEVEL.getBlockEntity(pos));
	}

	/**
	 * requiredCells maps each cell's offset from the core, packed as a BlockPos long, to its role
	 * byte. This returns the world position of the first cell with the given role in map order,
	 * and fails the test if no cell has it.
	 */
	private static BlockPos cell(APRCoreBlockEntity reactor, byte role) {
		for (Long2ByteMap.Entry entry : reactor.requiredCells().long2ByteEntrySet())
			if (entry.getByteValue() == role) return reactor.getBlockPos().offset(BlockPos.of(entry.getLongKey()));
		throw new AssertionError("no cell of role " + role);
	}

	@Test
	void configuredBuiltAndAssembledReactorPowersTheBlockBelowAndBreaksApartWithACell() {
		BlockPos pos = new BlockPos(101_000, 100, 0);
		APRCoreBlockEntity reactor = core(pos);
		ServerPlayer player = player("hb_apr_builder", pos, true);
		// Unconfigured, the use can't assemble and opens the configuration menu.
		use(player, pos);
		APRConfigurationMenu configuration = assertInstanceOf(APRConfigurationMenu.class, player.containerMenu);
		PacketWire.clientPlayer = player;
		// Sent as the player's payload with the configuration menu's id; with the flag true, the
		// cells are in place afterwards, as the loop below checks.
		PacketWire.sendToServer(new APRConfigurationPayload(configuration.containerId, new int[] { 6 }, true));
		assertArrayEquals(new int[] { 6 }, reactor.chamberRadii());
		// The creative build placed every required cell, the outlet five below the core among them.
		for (Long2ByteMap.Entry entry : reactor.requiredCells().long2ByteEntrySet())
			assertTrue(APRAssembly.matches(entry.getByteValue(), LEVEL.getBlockState(pos.offset(BlockPos.of(entry.getLongKey())))));
		// With the structure complete, this use assembles instead of opening a menu; the use after
		// it opens the main menu.
		use(player, pos);
		assertTrue(reactor.assembled());
		use(player, pos);
		APRMainMenu main = assertInstanceOf(APRMainMenu.class, player.containerMenu);
		// Control 100 arrives through the main menu's payload and is set before any tick.
		PacketWire.sendToServer(new APRControlPayload(main.containerId, 100));
		assertEquals(100, reactor.targetControl());

		// A receiver under the outlet.
		LEVEL.setBlock(pos.below(6), CursedBlocks.AMS_LIMITER.get().defaultBlockState(), Block.UPDATE_ALL);
		// A limiter one block below the outlet, six below the core, serves as the power receiver.
		AMSDriverBlockEntity receiver = assertInstanceOf(AMSDriverBlockEntity.class, LEVEL.getBlockEntity(pos.below(6)));
		reactor.coolant.setFill(reactor.coolant.getMaxFill());
		// Five absorption items have become 5000 particles after 40 ticks, and some coolant has
		// turned into cold coolant.
		reactor.setItem(0, new ItemStack(CursedItems.PARTICLE_ABSORPTION.get(), 5));
		tick(40);
		assertEquals(5000, reactor.particles(), 0);
		assertTrue(reactor.coolant.getFill() < reactor.coolant.getMaxFill() && reactor.coldCoolant.getFill() > 0);
		assertTrue(reactor.rotation() > 0);
		// Output is APRPhysics.power of the rotation and the particle capacity, and part of it has
		// reached the receiver.
		assertEquals(APRPhysics.power(reactor.rotation(), reactor.particleCapacity()), reactor.powerOutput());
		assertTrue(receiver.getPower() > 0);

		// A broken hull cell disassembles the loaded reactor: the stored particles go off.
		BlockPos hull = cell(reactor, APRRequirements.HULL_ASSEMBLED);
		// Removing the hull cell disassembles the reactor on the block update itself, with no
		// tick. Particles and power drop to zero, and the stored particles become one
		// EndothermicBlast.
		LEVEL.setBlock(hull, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(reactor.assembled());
		assertEquals(0, reactor.particles(), 0);
		assertEquals(0, reactor.powerOutput());
		AABB around = new AABB(pos).inflate(64);
		assertEquals(1, LEVEL.getEntitiesOfClass(EndothermicBlast.class, around, e -> true).size());
		// Nearby entities, the blast included, are discarded so they don't stay in the shared
		// level.
		LEVEL.getEntities((Entity) null, around).forEach(Entity::discard);
	}

	@Test
	void anEmptyReactorComesApartQuietlyAndRefusesBadLayouts() {
		BlockPos pos = new BlockPos(101_200, 100, 0);
		APRCoreBlockEntity reactor = core(pos);
		// Radii closer than four apart, and a core without chambers, are refused.
		assertThrows(IllegalArgumentException.class, () -> reactor.configure(new int[] { 6, 9 }));
		// With no radii configured there are no chambers, so assemble returns false.
		assertFalse(reactor.assemble());
		// Radii may come in any order and are stored ascending.
		assertTrue(reactor.configure(new int[] { 10, 6 }));
		assertArrayEquals(new int[] { 6, 10 }, reactor.chamberRadii());
		// Not built yet: assembly fails.
		assertFalse(reactor.assemble());
		// The creative player's structure action places the cells for the configured layout, after
		// which assembly succeeds.
		APRStructureActions.showOrBuild(reactor, player("hb_apr_creative", pos, true));
		assertTrue(reactor.assemble());
		// An assembled reactor can't be reconfigured.
		assertFalse(reactor.configure(new int[] { 6 }));
		// Removing a mechanical cell disassembles the empty reactor with no blast, and the
		// disassembled core accepts a new configuration.
		LEVEL.setBlock(cell(reactor, APRRequirements.MECHANICAL), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(reactor.assembled());
		assertEquals(0, LEVEL.getEntitiesOfClass(EndothermicBlast.class, new AABB(pos).inflate(64), e -> true).size());
		assertTrue(reactor.configure(new int[] { 6 }));
	}
}
