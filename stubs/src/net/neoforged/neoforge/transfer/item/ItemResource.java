// Stand-in for NeoForge: net.neoforged.neoforge.transfer.item.ItemResource, written from the callers (BucketResourceHandler).
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

/** An item, without a count. Air is the empty resource. */
public final class ItemResource implements Resource {
    private final Item item;

    private ItemResource(Item item) {
        this.item = item;
    }

    /**
     * Unlike NeoForge's ItemResource, this stub keeps no data components and compares only by
     * identity.
     */
    public static ItemResource of(ItemLike item) {
        return new ItemResource(item.asItem());
    }

    public Item getItem() {
        return item;
    }

    @Override
    public boolean isEmpty() {
        return item == Items.AIR;
    }
}
