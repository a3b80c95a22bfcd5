// Stand-in for Minecraft: net.minecraft.world.entity.item.ItemEntity, written from the addon's callers.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A dropped stack. It falls while the block below it is air, is picked up by a touching player
 * once its pick-up delay is over, has 5 health, and despawns after 6000 ticks.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private boolean permanentlyInvulnerable;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public @Nullable Entity getOwner() {
        // Always null here; Minecraft's item returns the owner entity recorded for it.
        return null;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        permanentlyInvulnerable = invulnerable;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return permanentlyInvulnerable || super.isInvulnerableTo(level, source);
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        // Counts down from any value; in Minecraft a delay of 32767 never counts down.
        if (pickupDelay > 0)
            pickupDelay--;
        BlockPos below = BlockPos.containing(getX(), getY() - 0.01, getZ());
        // Only air counts as room to fall here; Minecraft's item also floats in water and lava,
        // slides by block friction and merges with nearby stacks.
        if (level().getBlockState(below).isAir()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
            setOnGround(false);
        } else {
            setDeltaMovement(getDeltaMovement().x * 0.5, 0.0, getDeltaMovement().z * 0.5);
            setOnGround(true);
        }
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (!level().isClientSide() && ++age >= LIFETIME)
            discard();
    }

    /** Moves the stack into the player's inventory once the pick-up delay is over. */
    @Override
    public void playerTouch(Player player) {
        // Ignores the item's target player here, unlike Minecraft, which lets only that player
        // pick it up.
        if (level().isClientSide() || pickupDelay > 0 || isRemoved())
            return;
        ItemStack stack = getItem();
        if (player.getInventory().add(stack) && stack.isEmpty())
            discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source))
            return false;
        health = (int) (health - amount);
        if (health <= 0)
            discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Health", health);
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty())
            output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getIntOr("Health", 5);
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (item.isEmpty())
            discard();
    }
}
