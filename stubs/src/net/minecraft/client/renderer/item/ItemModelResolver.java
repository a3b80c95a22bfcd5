// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemModelResolver, written from the addon's callers.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    /**
     * Does nothing here; Minecraft fills output from the stack's model.
     */
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Level level,
            ItemOwner owner, int seed) {
    }
}
