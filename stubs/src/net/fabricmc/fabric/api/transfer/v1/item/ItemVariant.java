// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.item.ItemVariant, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** An item with its component changes, without a count; a value type. Air makes the blank variant. */
public final class ItemVariant implements TransferVariant<Item> {
    private final Item item;
    private final DataComponentPatch components;

    private ItemVariant(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static ItemVariant blank() {
        return of(Items.AIR);
    }

    public static ItemVariant of(ItemLike item) {
        return of(item, DataComponentPatch.EMPTY);
    }

    /** The variant of the stack's item and components; the count is dropped. */
    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? blank() : of(stack.getItem(), stack.getComponentsPatch());
    }

    public static ItemVariant of(ItemLike item, DataComponentPatch components) {
        Item resolved = Objects.requireNonNull(item, "item").asItem();
        return new ItemVariant(resolved, resolved == Items.AIR ? DataComponentPatch.EMPTY : Objects.requireNonNull(components));
    }

    @Override
    public boolean isBlank() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    /** Whether the stack holds this item with these components. */
    public boolean matches(ItemStack stack) {
        return stack.isEmpty() ? isBlank() : stack.getItem() == item && stack.getComponentsPatch().equals(components);
    }

    public ItemStack toStack(int count) {
        return isBlank() || count <= 0 ? ItemStack.EMPTY : new ItemStack(item.builtInRegistryHolder(), count, components);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && variant.item == item && variant.components.equals(components);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(item) + components.hashCode();
    }

    @Override
    public String toString() {
        return "ItemVariant{" + item + (components.isEmpty() ? "" : ", " + components) + "}";
    }
}
