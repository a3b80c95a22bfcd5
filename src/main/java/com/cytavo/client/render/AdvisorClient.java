/*
 * The client side of advisor alerts. initialize installs show as the payload's client handler, so
 * alerts reach show only after initialize has run. show turns two bitmasks into warning sounds and
 * HUD messages.
 */
package com.cytavo.client.render;

import com.hbm.client.InfoSystem;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.items.special.AdvisorWarningKind;
import com.cytavo.packet.AdvisorAlertPayload;
import com.cytavo.sound.CursedSounds;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class AdvisorClient {
	private AdvisorClient() {}

	public static void initialize() {
		SourceFloatTintInstance.initTypes();
		AdvisorAlertPayload.CLIENT = AdvisorClient::show;
	}

	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> register) {
		Identifier id = Identifier.parse("cytavo:advisor");
		register.accept(id, AdvisorItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	/**
	 * Each kind whose bit is set in logged plays the warning sound once, so two logged kinds give
	 * two plays. Each kind set in active pushes every line of its message to the HUD in gold, for
	 * that kind's duration.
	 */
	private static void show(int active, int logged) {
		for (AdvisorWarningKind kind : AdvisorWarningKind.values()) {
			if ((logged & kind.mask()) != 0)
				Minecraft.getInstance().getSoundManager()
						.play(SimpleSoundInstance.forUI(CursedSounds.WARNING.get(), 1f));
			if ((active & kind.mask()) != 0) {
				String[] parts = kind.message().getString().split("\n");
				for (int index = 0; index < parts.length; ++index)
					InfoSystem.push(new InfoSystem.InfoEntry(
							Component.literal(parts[index]).withStyle(ChatFormatting.GOLD), kind.durationMillis),
							1121 + kind.hudId * 10 + index);
			}
		}
	}
}
