// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterItemModelsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Client only: posted by a real client, never here. */
public final class RegisterItemModelsEvent extends Event {
    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
    }
}
