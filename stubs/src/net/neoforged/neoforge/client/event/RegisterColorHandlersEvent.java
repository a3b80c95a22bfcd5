// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterColorHandlersEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public abstract class RegisterColorHandlersEvent extends Event {
    public static final class Block extends RegisterColorHandlersEvent {
        /**
         * Ignores its arguments here, where NeoForge registers the tints for those blocks.
         */
        public void register(List<BlockTintSource> sources, net.minecraft.world.level.block.Block... blocks) {
        }
    }
}
