/*
 * Runs /opeffect shake on the shared server and checks the OperatorShakePayload it sends. It then
 * calls OperatorShakeSettings.parse directly to check how parameters combine and how bad ones are
 * reported. Packets are counted before each command so that only those sent afterwards are
 * inspected.
 */
package com.cytavo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.packet.OperatorShakePayload;
import com.hbm.packet.PacketWire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** /opeffect shake parses its parameters and sends the shake; bad parameters are refused with a message. */
class OperatorEffectCommandsTest {
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

	/**
	 * A command source at x 10500.5, y 100, z 0.5 whose feedback messages are appended to the
	 * given list; the permission level decides whether the command is available.
	 */
	static CommandSourceStack source(List<Component> feedback,int permission) {
		return new CommandSourceStack(feedback::add,new Vec3(10500.5,100,0.5),LEVEL,permission,"parta",Component.literal("parta"),SERVER,null);
	}

	@Test
	void shakeIsParsedAndSent() {
		ServerPlayer player = new ServerPlayer(LEVEL,"parta_shaken");
		player.snapTo(10505,100,0);
		LEVEL.addFreshEntity(player);
		List<Component> feedback = new ArrayList<>();
		// Packets already sent by earlier tests are skipped by starting the search at this count.
		int before = PacketWire.sent().size();

		int reached = SERVER.getCommands().performPrefixedCommand(source(feedback,2),"/opeffect shake type=smooth preset=QUAKE intensity*3 duration=2");
		OperatorShakePayload shake = TestServer.sentTo(player,OperatorShakePayload.class,before).getFirst();
		// The shake is centred on the block that holds the source position, since 10500.5 and 0.5
		// round down.
		assertEquals(new BlockPos(10500,100,0),shake.position);
		assertTrue(shake.settings.smooth());
		assertEquals(350f,shake.settings.range());
		assertEquals(12f,shake.settings.intensity());
		assertEquals(2f,shake.settings.duration());
		// The command's return value is the number of players reached, and the message is singular
		// only when that number is exactly one.
		assertEquals("Shake sent to " + reached + (reached == 1 ? " player" : " players"),feedback.getLast().getString());

		SERVER.getCommands().performPrefixedCommand(source(feedback,2),"/opeffect shake global");
		// A global shake carries no position, so the payload's position is null.
		assertNull(TestServer.sentTo(player,OperatorShakePayload.class,before).getLast().position);
	}

	@Test
	void parametersComposeInOrderAndBadOnesAreRefused() {
		assertEquals(7f,OperatorShakeSettings.parse("intensity+1 intensity=2 intensity*3").intensity());
		OperatorShakeSettings near = OperatorShakeSettings.parse("preset=PWR_NEAR duration=3 blurDulling/4");
		assertEquals(2f,near.duration());
		assertEquals(8f,near.intensity());
		assertEquals(4,near.blurDulling());
		assertEquals(12,near.bloomDulling());
		assertEquals(-1,OperatorShakeSettings.parse("ease=none").ease());

		List<Component> feedback = new ArrayList<>();
		int sent = PacketWire.sent().size();
		// Every malformed parameter string fails the whole command with 0 and names its reason in
		// the last feedback message.
		Map.of("intensity=4 preset=NOPE","Unknown shake preset: NOPE",
				"range/0","Shake division by zero",
				"ease=wobble","Unknown shake ease: wobble",
				"intensity","Malformed numeric shake parameter: intensity",
				"range=0","Undefined shake parameters",
				"type=jolt","Unknown shake type: jolt",
				"spin=2","Unknown shake parameter: spin=2").forEach((parameters,reason) -> {
			assertEquals(0,SERVER.getCommands().performPrefixedCommand(source(feedback,2),"/opeffect shake " + parameters));
			assertEquals("Invalid shake parameters: " + reason,feedback.getLast().getString());
		});
		// Below game-master level the command does not exist for the source.
		assertEquals(0,SERVER.getCommands().performPrefixedCommand(source(feedback,1),"/opeffect shake"));
		// None of the refused commands sent a packet.
		assertEquals(sent,PacketWire.sent().size());
	}
}
