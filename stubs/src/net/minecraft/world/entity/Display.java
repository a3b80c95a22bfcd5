// Stand-in for Minecraft: net.minecraft.world.entity.Display, written from the addon's callers.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An entity that only shows something; it takes no damage. */
public abstract class Display extends Entity {
    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * No synched data is defined here, whereas the game's Display syncs its transformation and
     * rendering settings.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /**
         * Only a field here, whereas the game puts the stack in synched data for clients.
         */
        public void setItemStack(ItemStack stack) {
            this.itemStack = stack;
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            setItemStack(input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            if (!itemStack.isEmpty())
                output.store("item", ItemStack.CODEC, itemStack);
        }
    }
}
