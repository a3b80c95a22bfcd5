/*
 * Checks when the crater aura payload is sent and which players get the show-crater answer. Crater
 * biome is painted over a 3x3 block of chunks, players are placed inside, outside and below it,
 * and after a tick each one's CraterAuraPayload flags are read from PacketWire's recorded sends
 * starting at a saved index. The aura is sent only after the client reports that it has loaded,
 * once per change, and a respawn resets that. A second test checks the Sellafield block
 * appearance: its registrations, sprite and source ids, and that recolouring keeps alpha.
 */
package com.cytavo.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cytavo.TestServer;
import com.cytavo.client.ForeignBakedBy;
import com.cytavo.packet.CraterAuraPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.packet.PacketWire;
import com.hbm.world.biome.NtmBiomes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The crater aura: a player whose client is ready hears, on each change, whether it may show the crater's atmosphere. */
class CursedCraterAuraTest {
	private static ServerPlayer player(ServerLevel level, String name, int x, int y, int z) {
		// A stone block under the feet gives each player solid ground.
		level.setBlock(new BlockPos(x, y - 1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = TestServer.player(name, x + 0.5, y, z + 0.5);
		// Accepting the load packet marks the client as loaded, and nothing about the aura is sent
		// before that.
		player.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
		return player;
	}

	private static List<Boolean> auras(ServerPlayer player, int from) {
		// from is an index into PacketWire's shared sent list, so only payloads recorded after it
		// are counted.
		return TestServer.sentTo(player, CraterAuraPayload.class, from).stream().map(aura -> aura.allowed).toList();
	}

	@Test
	void playersInACraterGetTheAuraOthersDoNot() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		// a crater made the chunks around x 94000 crater biome
		Holder<Biome> crater = level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(NtmBiomes.CRATER);
		// 94000 >> 4 is chunk 5875, so chunks 5874..5876 on x and -1..1 on z turn into crater
		// around the inside player.
		for (int cx = (94000 >> 4) - 1; cx <= (94000 >> 4) + 1; cx++)
			for (int cz = -1; cz <= 1; cz++)
				level.getChunk(cx, cz).fillBiomesFromNoise((x, y, z) -> crater);
		// Everything recorded before the players join is skipped.
		int from = PacketWire.sent().size();
		ServerPlayer inside = player(level, "aura_inside", 94000, 80, 0);
		ServerPlayer outside = player(level, "aura_outside", 94100, 80, 0);
		// deep under the surface the generated terrain decides, and no crater was generated there
		level.setBlock(new BlockPos(94003, 75, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer below = player(level, "aura_below", 94003, 60, 3);
		// This player is created without accepting a load packet, so its client never counts as
		// ready.
		ServerPlayer waiting = TestServer.player("aura_waiting", 94001.5, 80, 1.5);
		server.tickServer(() -> true);
		assertEquals(List.of(true), auras(inside, from));
		assertEquals(List.of(false), auras(outside, from));
		assertEquals(List.of(false), auras(below, from));
		// nothing before the client has loaded
		assertEquals(List.of(), auras(waiting, from));
		CraterAuraPayload sent = TestServer.sentTo(inside, CraterAuraPayload.class, 0).getLast();
		// The payload names the dimension it applies to.
		assertEquals(Identifier.parse("minecraft:overworld"), sent.dimension);

		// no repeats; a change is sent
		from = PacketWire.sent().size();
		server.tickServer(() -> true);
		assertEquals(List.of(), auras(inside, from));
		// x 94100 is in chunk 5881, well outside the crater chunks, so the flag turns false.
		inside.setPos(94100.5, 80, 0.5);
		server.tickServer(() -> true);
		assertEquals(List.of(false), auras(inside, from));
		// joining again starts over: the client must load before it hears anything
		from = PacketWire.sent().size();
		// Running the respawn listeners has the same effect as joining again, and the player has
		// to load before anything is sent.
		for (var listener : com.hbm.platform.ServerEvents.RESPAWN) listener.accept(outside);
		server.tickServer(() -> true);
		assertEquals(List.of(), auras(outside, from));
		for (ServerPlayer player : List.of(inside, outside, below, waiting)) player.discard();
	}

	@Test
	void sellafieldAppearanceRegisters() {
		TestServer.get();
		for (var block : List.of(ModBlocks.SELLAFIELD, ModBlocks.SELLAFIELD_SLAKED, ModBlocks.SELLAFIELD_BEDROCK))
			assertNotNull(ForeignBakedBy.get(block.id()), block.id().toString());
		assertNull(ForeignBakedBy.get(Identifier.parse("hbm:asphalt")));
		// The sprite id is built from the source name and the two numbers.
		assertEquals(Identifier.parse("cytavo:block/sellafield_slaked_1-2-1"), SellafieldAppearance.sprite(2, 1));
		assertEquals(Identifier.parse("cytavo:block/sellafield_slaked"), SellafieldAppearance.source(0));
		// Only a small range of source indices is valid, and 4 falls outside it.
		assertThrows(IllegalArgumentException.class, () -> SellafieldAppearance.source(4));
		// alpha is kept through the recolouring
		assertEquals(0x7F000000, SellafieldAppearance.remap(0x7F858384, 3) & 0xFF000000);
	}
}
