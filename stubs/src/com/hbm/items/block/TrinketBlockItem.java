// Stand-in for the host mod (com.hbm): com.hbm.items.block.TrinketBlockItem, written from the addon's callers.
package com.hbm.items.block;

import com.hbm.blocks.generic.BobbleBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** A trinket (bobblehead) block item of one kind. */
public class TrinketBlockItem<K extends BobbleBlock.Bobble> extends BlockItem {
    private final K kind;

    public TrinketBlockItem(Block block, Item.Properties properties, K kind) {
        super(block, properties);
        this.kind = kind;
    }

    public K kind() {
        return kind;
    }
}
