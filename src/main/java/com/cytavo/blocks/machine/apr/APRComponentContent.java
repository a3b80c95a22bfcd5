/*
 * Converts between APR component Type values, block states and item stacks. A stack records its
 * type in the item's BLOCK_STATE component, which type() reads back, so a single block item can
 * stand for every variant. register adds one creative entry per Type, in declaration order.
 */
package com.cytavo.blocks.machine.apr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.state.BlockState;

/// Item and state helpers for the APR component variants.
public final class APRComponentContent {
	private APRComponentContent() {}

	public static BlockState state(APRComponentBlock.Type type) {
		// Resolves the APR_COMPONENT handle at call time, so this only works once blocks are
		// registered.
		return CursedBlocks.APR_COMPONENT.get().defaultBlockState().setValue(APRComponentBlock.TYPE,type);
	}

	public static ItemStack stack(APRComponentBlock.Type type) {
		return stack(type,1);
	}

	public static ItemStack stack(APRComponentBlock.Type type,int count) {
		ItemStack stack = new ItemStack(CursedBlocks.APR_COMPONENT.get(),count);
		stack.set(DataComponents.BLOCK_STATE,
			BlockItemStateProperties.EMPTY.with(APRComponentBlock.TYPE,type));
		return stack;
	}

	public static APRComponentBlock.Type type(ItemStack stack) {
		// A stack with no BLOCK_STATE component reads as an empty property map.
		var state = stack.getOrDefault(DataComponents.BLOCK_STATE,BlockItemStateProperties.EMPTY);
		// Looks the type up under the literal key "variant". A missing entry falls back to
		// "support".
		String key = state.properties().getOrDefault("variant","support");
		// A value that TYPE does not recognise throws IllegalArgumentException naming the key,
		// rather than returning a default.
		return APRComponentBlock.TYPE.getValue(key)
			.orElseThrow(() -> new IllegalArgumentException("Unknown APR component variant " + key));
	}

	public static void register() {
		for (APRComponentBlock.Type type : APRComponentBlock.Type.values()) {
			// The supplier defers stack(type), and so APR_COMPONENT.get(), until the tab is
			// filled.
			CursedCreativeContents.append(CreativeContents.Tab.MACHINES,() -> stack(type));
		}
	}
}
