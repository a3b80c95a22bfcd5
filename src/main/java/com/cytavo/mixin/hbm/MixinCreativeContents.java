/*
 * Extends the base creative tab listing. At HEAD, accept swaps its output consumer for the one
 * CursedCreativeContents.output returns, and each of its two listing calls is followed by Cytavo's
 * appended entries for the tab. Before the second call, an Output is also given a hook that emits
 * inserted stacks through the base emitInserted, using accept's own inserted and placed
 * collections. When accept returns, the wrapped Output is finished.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedCreativeContents;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreativeContents.class,remap = false)
public abstract class MixinCreativeContents {
	/**
	 * Descriptor of the listing method both wraps intercept, where ordinal 0 and 1 select its
	 * first and second call inside accept.
	 */
	@Unique private static final String LISTING = "Lcom/hbm/items/CreativeContents;listing(Lcom/hbm/items/CreativeContents$Tab;Ljava/util/function/Consumer;)V";

	@Shadow
	private static void emitInserted(
		ItemStack primary,
		Map<Identifier,List<Supplier<ItemStack>>> plugins,
		Set<Identifier> backing,Consumer<ItemStack> out
	) { throw new AssertionError(); }

	/**
	 * Replacing the out argument at HEAD means every later use inside accept, including both
	 * listing calls, writes to the consumer returned for this tab.
	 */
	@ModifyVariable(method = "accept", at = @At("HEAD"), argsOnly = true)
	private static Consumer<ItemStack> cytavo$output(Consumer<ItemStack> out,@Local(argsOnly = true) CreativeContents.Tab tab) {
		return CursedCreativeContents.output(tab,out);
	}

	/**
	 * First listing call: the base entries come first, then Cytavo's appended entries for the tab.
	 */
	@WrapOperation(method = "accept", at = @At(value = "INVOKE", target = LISTING, ordinal = 0))
	private static void cytavo$append(
		CreativeContents.Tab tab,Consumer<ItemStack> out,
		Operation<Void> original
	) {
		original.call(tab,out);
		cytavo$appended(tab,out);
	}

	@WrapOperation(method = "accept", at = @At(value = "INVOKE", target = LISTING, ordinal = 1))
	private static void cytavo$appendInserting(
		CreativeContents.Tab tab,Consumer<ItemStack> out,
		Operation<Void> original,
		@Local(argsOnly = true) Consumer<ItemStack> consumer,
		@Local(name = "inserted") Map<Identifier,List<Supplier<ItemStack>>> inserted,
		@Local(name = "placed") Set<Identifier> placed
	) {
		// The hook is installed before the base listing runs, so it is already in place during
		// that call; a consumer that is not an Output gets no hook.
		if (consumer instanceof CursedCreativeContents.Output output)
			output.insertVia(stack -> emitInserted(stack,inserted,placed,consumer));
		original.call(tab,out);
		cytavo$appended(tab,out);
	}

	@Inject(method = "accept", at = @At("RETURN"))
	private static void cytavo$finish(CreativeContents.Tab tab,Consumer<ItemStack> out,CallbackInfo ci) {
		// finish runs only when the consumer is the wrapped Output, and a plain consumer is left
		// as it is.
		if (out instanceof CursedCreativeContents.Output output) output.finish();
	}

	@Unique
	private static void cytavo$appended(CreativeContents.Tab tab,Consumer<ItemStack> out) {
		// Suppliers are called here each time the tab is listed, in the order appended returns
		// them.
		for (Supplier<ItemStack> item : CursedCreativeContents.appended(tab))
			out.accept(item.get());
	}
}
