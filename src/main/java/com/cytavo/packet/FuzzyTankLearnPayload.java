/*
 * Lets the client ask the server to teach the item held on the cursor a fluid, named by its
 * registry identifier, while a particular container menu is open. It is registered as serverbound
 * and handled on the main thread. The handler drops the request unless the sender is a
 * non-spectating server player whose open menu matches the given id and is still valid, and unless
 * the fluid is registered. Only then does it hand over to FuzzyIdentifierItem.learnFromMenu.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.items.machine.FuzzyIdentifierItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class FuzzyTankLearnPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<FuzzyTankLearnPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:fuzzy_tank_learn"));
	/**
	 * The container id is read first and the fluid identifier second, the same order toBytes
	 * writes them.
	 */
	public static final StreamCodec<ByteBuf, FuzzyTankLearnPayload> STREAM_CODEC = streamCodec(input -> new FuzzyTankLearnPayload(
		input.readInt(),
		Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input))
	));

	public final int menu;
	public final Identifier fluid;
	public FuzzyTankLearnPayload(int menu, Identifier fluid) {
		this.menu = menu;
		this.fluid = fluid;
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, FuzzyTankLearnPayload::handle, PayloadHandlerThread.MAIN));
	}

	public static void handle(FuzzyTankLearnPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player)) return;
		if (player.isSpectator()) return;
		AbstractContainerMenu menu = player.containerMenu;
		// The player's own inventory menu is excluded. The id check also drops requests aimed at a
		// menu that has since been closed or replaced.
		if (menu == player.inventoryMenu || menu.containerId != payload.menu || !menu.stillValid(player)) return;
		// Unknown identifiers are dropped here, so learnFromMenu only ever receives a fluid that
		// exists in the registry.
		if (!BuiltInRegistries.FLUID.containsKey(payload.fluid)) return;
		// The item comes from the stack carried on the cursor, not from a slot.
		FuzzyIdentifierItem.learnFromMenu(player, menu.getCarried(), BuiltInRegistries.FLUID.getValue(payload.fluid));
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		ByteBufCodecs.STRING_UTF8.encode(output, fluid.toString());
	}

	@Override
	public CustomPacketPayload.Type<FuzzyTankLearnPayload> type() {
		return TYPE;
	}
}
