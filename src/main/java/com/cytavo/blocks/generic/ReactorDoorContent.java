/*
 * Registers the reactor door's creative-tab entry and re-exposes the shared open and close sounds.
 * It also defines the door's block item, whose tooltip adds the translated painting hint after the
 * usual lines.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.registration.RegistryHandle;
import com.hbm.util.TooltipStyle;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.sound.CursedSounds;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public final class ReactorDoorContent {
    private ReactorDoorContent() {}

    /**
     * These are aliases of the CursedSounds handles, so door code can reach them through this
     * class.
     */
    public static final RegistryHandle<SoundEvent> OPEN = CursedSounds.OPEN;
    public static final RegistryHandle<SoundEvent> CLOSE = CursedSounds.CLOSE;

    /**
     * The stack is passed as a supplier, so REACTOR_DOOR is looked up only when that supplier is
     * called, not at registration.
     */
    public static void register() {
		// The door is listed right after cytavo:regex_filter in the machines tab.
		CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:regex_filter"),
				() -> new ItemStack(CursedBlocks.REACTOR_DOOR.get()));
    }

    /** Reactor door item with a tooltip explaining how to paint the door. */
    public static final class Item extends BlockItem {
        public Item(Block block, net.minecraft.world.item.Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public void appendHoverText(ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, TooltipDisplay display, Consumer<Component> output, TooltipFlag flag) {
            // The base tooltip lines come first and the paint hint follows them.
            super.appendHoverText(stack, context, display, output, flag);
            // TooltipStyle.lines breaks the translated hint into lines, and each line is passed to
            // output in order.
            for (var line : TooltipStyle.lines(Component.translatable("block.cytavo.reactor_door.paint")))
                output.accept(line);
        }
    }
}
