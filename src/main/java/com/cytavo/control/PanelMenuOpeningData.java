/*
 * Carries a panel's block position and editor session id when its menu opens. The codec writes the
 * position and then the UUID, and decodes in that same order.
 */
package com.cytavo.control;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record PanelMenuOpeningData(BlockPos position, UUID session) {
	public static final StreamCodec<RegistryFriendlyByteBuf, PanelMenuOpeningData> STREAM_CODEC =
			StreamCodec.of(
					(output, data) -> {
						BlockPos.STREAM_CODEC.encode(output, data.position);
						EditorSession.writeUuid(output, data.session);
					},
					input -> new PanelMenuOpeningData(
							BlockPos.STREAM_CODEC.decode(input),
							EditorSession.readUuid(input)
					)
			);

	public PanelMenuOpeningData {
		// An immutable copy is kept so a mutable position passed in cannot change the record
		// later.
		position = position.immutable();
	}
}
