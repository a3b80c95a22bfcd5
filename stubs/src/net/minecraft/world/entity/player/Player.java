// Stand-in for Minecraft: net.minecraft.world.entity.player.Player, written from the addon's callers.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import com.cytavo.extprop.AdvisorPlayerState;
import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.items.special.AdvisorWarningKind;
import com.cytavo.items.weapon.ShieldDash;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * A player: inventory (the main hand is the selected hotbar slot), abilities, food, cooldowns,
 * the open menu, and the messages sent to it (kept in order, see {@link #messages()}). The
 * cytavo$ and advisor$ methods are replaced at run time by MixinPlayer.
 */
public abstract class Player extends LivingEntity implements ShieldDash, AdvisorPlayerState {
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    private final List<Component> messages = new ArrayList<>();

    public Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory(this, equipment);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    // --- game mode ---

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    public boolean canUseGameMasterBlocks() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isLocalPlayer() {
        return false;
    }

    // --- reach ---

    public double blockInteractionRange() {
        return 4.5;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    /** Whether the block lies within reach (plus buffer) of the eyes. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        // Reach here is always the fixed 4.5 (blocks) or 3.0 (entities), unlike Minecraft, which
        // reads the player's interaction range attributes, so changes to those attributes do
        // nothing in this stub.
        return new AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    public boolean isWithinEntityInteractionRange(AABB box, double buffer) {
        double reach = entityInteractionRange() + buffer;
        return box.distanceToSqr(getEyePosition()) < reach * reach;
    }

    /** Whether the block drops anything when this player breaks it with the selected item. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    // --- equipment ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND)
            inventory.setSelectedItem(stack);
        else
            super.setItemSlot(slot, stack);
    }

    // --- messages ---

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        messages.add(message);
    }

    /** The messages sent to this player so far, oldest first. */
    public List<Component> messages() {
        return List.copyOf(messages);
    }

    // --- menus ---

    /** Makes the provider's menu with the next container id (1 to 100) and opens it. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null)
            return OptionalInt.empty();
        if (containerMenu != inventoryMenu)
            closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null)
            return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // --- ticking and damage ---

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        cooldowns.tick();
        if (!level().isClientSide() && !isSpectator())
            for (net.minecraft.world.entity.Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0)))
                if (!entity.isRemoved())
                    entity.playerTouch(this);
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this))
            closeContainer();
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying())
            return false;
        // Unlike Minecraft, this stub does not scale damage by difficulty.
        return amount != 0.0F && super.hurtServer(level, source, amount);
    }

    /** Takes the amount off the health; the combat tracker records it first. */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Unlike Minecraft, this stub takes the full amount off the health: armour, enchantments,
        // absorption and food exhaustion play no part.
        if (isInvulnerableTo(level, source))
            return;
        if (amount != 0.0F) {
            getCombatTracker().recordDamage(source, amount);
            setHealth(getHealth() - amount);
        }
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        inventory.save(output.childrenList("Inventory"));
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        output.putBoolean("invulnerable", abilities.invulnerable);
        output.putBoolean("flying", abilities.flying);
        output.putBoolean("mayfly", abilities.mayfly);
        output.putBoolean("instabuild", abilities.instabuild);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inventory.load(input.childrenListOrEmpty("Inventory"));
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        abilities.invulnerable = input.getBooleanOr("invulnerable", false);
        abilities.flying = input.getBooleanOr("flying", false);
        abilities.mayfly = input.getBooleanOr("mayfly", false);
        abilities.instabuild = input.getBooleanOr("instabuild", false);
    }

    // --- addon interfaces, replaced by MixinPlayer ---

    @Override
    public int cytavo$shieldCharge() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int cytavo$shieldCooldown() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public boolean advisor$gifted() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public void advisor$gifted(boolean gifted) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public long advisor$revision() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public long advisor$nextId() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public List<AdvisorHistoryEntry> advisor$history() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public AdvisorHistoryEntry advisor$append(AdvisorWarningKind kind) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public boolean advisor$dismiss(long revision, long id) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public void advisor$copyFrom(AdvisorPlayerState other) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public void advisor$raise(AdvisorWarningKind kind) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$takeHazards() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$advance(int warnings, int gasTier) {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$gasCooldown() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$pyroCooldown() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$toxicCooldown() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }

    @Override
    public int advisor$lavaCooldown() {
        throw new UnsupportedOperationException("supplied by MixinPlayer");
    }
}
