// Stand-in for Minecraft: net.minecraft.world.item.Item, written from the addon's callers.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * A kind of item: its default components, stack size, durability, the item it leaves when used
 * up, and the hooks the subclasses override. Components whose value depends on the registries (delayedComponent) are
 * kept as their initializers and join the item's components once a server's registries have loaded
 * ({@link #resolveDelayedComponents}).
 */
public class Item implements ItemLike {
    /** An item as the holder of its registry id. */
    public static final Codec<Holder<Item>> CODEC = BuiltInRegistries.ITEM.byNameCodec().xmap(Item::builtInRegistryHolder, Holder::value);
    private static final Map<Block, Item> BY_BLOCK = new LinkedHashMap<>();

    private final Holder.Reference<Item> builtInRegistryHolder = ((MappedRegistry<Item>) BuiltInRegistries.ITEM).createIntrusiveHolder(this);
    private final DataComponentMap baseComponents;
    private final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayedComponents;
    private DataComponentMap components;
    private final int maxStackSize;
    private final int maxDamage;
    private final @Nullable Item usingConvertsTo;
    private final @Nullable String descriptionId;

    public Item(Properties properties) {
        this.baseComponents = properties.components.build();
        this.delayedComponents = Map.copyOf(properties.delayedComponents);
        this.components = baseComponents;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.usingConvertsTo = properties.usingConvertsTo;
        // With no setId, getDescriptionId falls back to the registry key. Minecraft's Item
        // constructor throws when the properties carry no id.
        this.descriptionId = properties.id == null ? null : "item."
                + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    /** The item that places the block, or air. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    static void registerBlockItem(Block block, Item item) {
        BY_BLOCK.put(block, item);
    }

    /** Gives every registered item its delayed components, computed with the registries (a server does this as its world loads). */
    public static void resolveDelayedComponents(HolderLookup.Provider registries) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.delayedComponents.isEmpty()) continue;
            DataComponentMap.Builder builder = DataComponentMap.builder().addAll(item.baseComponents);
            item.delayedComponents.forEach((type, initializer) -> builder.set(TypedDataComponent.createUnchecked(type, initializer.apply(registries))));
            item.components = builder.build();
        }
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** "item.namespace.path" of the item's id (set through the properties, else the registry key). */
    public String getDescriptionId() {
        if (descriptionId != null)
            return descriptionId;
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        // The name comes from the description id only. Minecraft reads the stack's ITEM_NAME
        // component, so a changed item name is not shown here.
        return Component.translatable(getDescriptionId());
    }

    /** Items need no feature flags here, so every item is enabled. */
    public boolean isEnabled(FeatureFlagSet enabledFeatures) {
        return true;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    // --- hooks ---

    /** Starts using (eating, drinking, blocking with) the held stack when it has a use; else passes. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only consumables and blocking items start a use here. Minecraft's Item.use also swaps a
        // swappable EQUIPPABLE stack into its slot.
        if (getUseDuration(stack, player) <= 0)
            return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Ticks a use lasts: the consume time of a consumable, 72000 for a blocking item, else 0. */
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null)
            return consumable.consumeTicks();
        return stack.has(DataComponents.BLOCKS_ATTACKS) ? 72000 : 0;
    }

    /**
     * A finished use of a consumable: a player gets its food, one item is used up, and the item it
     * converts to takes its place (or goes to the player's inventory).
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!stack.has(DataComponents.CONSUMABLE))
            return stack;
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && user instanceof Player player)
            player.getFoodData().eat(food.nutrition(), food.saturation() / Math.max(1, food.nutrition()) / 2.0F);
        stack.consume(1, user);
        if (usingConvertsTo == null || user instanceof Player creative && creative.hasInfiniteMaterials())
            return stack;
        if (stack.isEmpty())
            return new ItemStack(usingConvertsTo);
        if (user instanceof Player player)
            player.getInventory().placeItemBackInInventory(new ItemStack(usingConvertsTo), net.minecraft.util.Prediction.SERVER_ONLY);
        return stack;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called every tick for a stack an entity carries; slot is null for slots outside the equipment. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        float fraction = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        // This is a linear blend from red to green. Minecraft uses fraction / 3 as a hue instead,
        // so half wear gives 0x808000 here but full yellow there.
        return Math.round((1.0F - fraction) * 255.0F) << 16 | Math.round(fraction * 255.0F) << 8;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** What a tooltip is being made for. */
    public interface TooltipContext {
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayedComponents = new LinkedHashMap<>();
        private int maxStackSize = 64;
        private int maxDamage;
        private @Nullable Item usingConvertsTo;
        private @Nullable ResourceKey<Item> id;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return component(DataComponents.DAMAGE, 0);
        }

        /**
         * The item is ignored here. Minecraft keeps it as the item left in the crafting grid after
         * this item is used in a recipe.
         */
        public Properties craftRemainder(Item item) {
            return this;
        }

        /**
         * Ignored here. Minecraft sets the RARITY component, which colours the name.
         */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties food(FoodProperties food) {
            // Only FOOD is set here. Minecraft's food also adds the default food CONSUMABLE, so
            // here the item cannot be eaten unless a CONSUMABLE is set separately.
            return component(DataComponents.FOOD, food);
        }

        public Properties usingConvertsTo(Item item) {
            this.usingConvertsTo = item;
            return this;
        }

        /**
         * Ignored here. Minecraft sets the REPAIRABLE component, which allows anvil repair with
         * the tag's items.
         */
        public Properties repairable(TagKey<Item> repairItems) {
            return this;
        }

        /**
         * Ignored here. Minecraft sets the JUKEBOX_PLAYABLE component.
         */
        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return this;
        }

        public Properties equippableUnswappable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).setSwappable(false).build());
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            this.maxDamage = type.getDurability(material.durability());
            this.maxStackSize = 1;
            return component(DataComponents.DAMAGE, 0)
                    .component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot()).setEquipSound(material.equipSound()).build());
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /** Keeps an initializer for a component whose value needs the registries. */
        public <T> Properties delayedComponent(DataComponentType<T> type, Function<HolderLookup.Provider, T> initializer) {
            delayedComponents.put(type, initializer);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
