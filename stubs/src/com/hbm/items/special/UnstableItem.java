// Stand-in for the host mod (com.hbm): com.hbm.items.special.UnstableItem, written from the addon's callers.
package com.hbm.items.special;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * An item that goes off on its own: its timer (in the stack's custom data) counts up while it is carried or
 * lies on the ground; when it reaches the fuse, the item is used up and expire() runs where it is.
 */
public abstract class UnstableItem extends Item {
    private final int fuse;

    protected UnstableItem(Item.Properties properties, int fuse) {
        super(properties);
        this.fuse = fuse;
    }

    /** What happens when the fuse runs out, at the position, for this many items, with who carried them. */
    public abstract void expire(ServerLevel level, double x, double y, double z, int count, Entity carrier);

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        if (countDown(stack)) {
            int count = stack.getCount();
            stack.setCount(0);
            expire(level, entity.getX(), entity.getY(), entity.getZ(), count, entity);
        }
    }

    /** Run for the stack while it lies on the ground. */
    public void onDroppedTick(ItemEntity item) {
        if (item.level() instanceof ServerLevel level && countDown(item.getItem())) {
            int count = item.getItem().getCount();
            item.discard();
            expire(level, item.getX(), item.getY(), item.getZ(), count, item);
        }
    }

    /** Ticks the fuse has run on the stack; the stand-in counts ticks, so the time given is not needed. */
    protected long elapsedTicks(ItemStack stack, long now) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("timer", 0);
    }

    private boolean countDown(ItemStack stack) {
        int timer = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("timer", 0) + 1;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("timer", timer));
        return timer >= fuse;
    }
}
