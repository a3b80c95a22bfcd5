/*
 * Boots the shared test server, audits the mixins and then follows the addon's medium wind turbine
 * from id to world. The block and the block entity type are looked up under one id, and the type
 * must accept the block's default state. Placing the block in the overworld must then yield a
 * WindTurbineBlockEntity at that spot.
 */
package com.cytavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import launch.MixinAgent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.Test;

/** The Fabric start, as the example runs it: the host loads the addon, whose content then resolves by id. */
class StartTest {
	@Test
	void addonContentRegistersAndItsMixinsApply() {
		ServerLevel level = TestServer.get().overworld();
		MixinAgent.audit();
		assertEquals(List.of(), MixinAgent.errors());

		Identifier id = Identifier.parse("cytavo:wind_turbine_medium");
		Block block = BuiltInRegistries.BLOCK.getValue(id);
		BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
		assertTrue(BuiltInRegistries.BLOCK.containsKey(id) && type.isValid(block.defaultBlockState()));

		// The test relies on setBlock creating the block entity at once, with no server tick in
		// between.
		BlockPos pos = new BlockPos(0, 100, 0);
		level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
		assertInstanceOf(WindTurbineBlockEntity.class, level.getBlockEntity(pos));
	}
}
