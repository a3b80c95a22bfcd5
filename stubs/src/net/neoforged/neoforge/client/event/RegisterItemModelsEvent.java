// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterItemModelsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterItemModelsEvent extends Event {
    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        ItemModels.ID_MAPPER.put(id, codec);
    }
}
