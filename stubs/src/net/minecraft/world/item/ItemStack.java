// Stand-in for Minecraft: net.minecraft.world.item.ItemStack, written from the addon's callers.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import com.cytavo.items.weapon.AMRifleLock;
import com.cytavo.items.weapon.AMRifleState;
import com.cytavo.items.weapon.AMRifleTickState;
import com.cytavo.items.weapon.AMRifleView;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * A count of an item with its components: the item's defaults, changed by the stack's own patch
 * (a set value, or a removal). The empty stack is {@link #EMPTY}; any stack with a count of 0 or
 * less, or of air, is empty too. The cytavo$ methods are replaced at run time by MixinItemStack.
 */
public final class ItemStack implements DataComponentGetter, ItemInstance, AMRifleTickState {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /**
     * Any count is read here. Minecraft's codec accepts only counts from 1 to 99.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Item.CODEC.fieldOf("id").forGetter(ItemStack::typeHolder),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new));

    /** Like {@link #CODEC}; a stack read back empty is {@link #EMPTY}. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = CODEC.xmap(stack -> stack.isEmpty() ? EMPTY : stack, stack -> stack);

    /** Count as a var int (0 for the empty stack), then the item id and the component patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    ByteBufCodecs.VAR_INT.encode(buffer, 0);
                    return;
                }
                ByteBufCodecs.VAR_INT.encode(buffer, stack.getCount());
                // The id is sent as text here. Minecraft's stream codec sends the item's numeric
                // registry id, so these bytes don't match the game's.
                ByteBufCodecs.STRING_UTF8.encode(buffer, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                DataComponentPatch.STREAM_CODEC.encode(buffer, stack.getComponentsPatch());
            },
            buffer -> {
                int count = ByteBufCodecs.VAR_INT.decode(buffer);
                if (count <= 0)
                    return EMPTY;
                Identifier id = Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buffer));
                DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buffer);
                return new ItemStack(BuiltInRegistries.ITEM.get(id).orElseThrow(), count, patch);
            });

    private final @Nullable Item item;
    private int count;
    /**
     * The stack's own changes: a value, or Optional.empty() for a removed default. A value equal
     * to the default is not kept, so two stacks of one item have the same components exactly when
     * their changes are equal.
     */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : components.entrySet())
            apply(entry.getKey(), entry.getValue());
    }

    @SuppressWarnings("unchecked")
    private <T> void apply(DataComponentType<T> type, Optional<?> value) {
        if (value.isPresent())
            set(type, (T) value.get());
        else
            remove(type);
    }

    private ItemStack(Void unused) {
        this.item = null;
    }

    // --- item and count ---

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> typeHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && getCount() > maxSize)
            setCount(maxSize);
    }

    /** Takes the player's use: shrinks by the amount unless the player has infinite materials. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (!(user instanceof Player player) || !player.hasInfiniteMaterials())
            shrink(amount);
    }

    public int getMaxStackSize() {
        // The item's default is used here. Minecraft reads the stack's MAX_STACK_SIZE component,
        // so a size changed on one stack is ignored here.
        return isEmpty() ? 1 : getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    /** Takes up to the amount off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    /** A stack of another item with this stack's component changes. */
    public ItemStack transmuteCopy(ItemLike item, int count) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    // --- components ---

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null)
            return (T) changed.orElse(null);
        return isEmpty() ? null : item.components().get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets the value and returns the one before. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (value == null)
            remove(type);
        else if (!isEmpty() && Objects.equals(item.components().get(type), value))
            patch.remove(type);
        else
            patch.put(type, Optional.of(value));
        return old;
    }

    public <T> @Nullable T set(TypedDataComponent<T> component) {
        return set(component.type(), component.value());
    }

    /** Removes the value (a default of the item is masked) and returns it. */
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (!isEmpty() && item.components().has(type))
            patch.put(type, Optional.empty());
        else
            patch.remove(type);
        return old;
    }

    public <T> @Nullable T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent())
                builder.set(TypedDataComponent.createUnchecked(entry.getKey(), entry.getValue().get()));
            else
                builder.remove(entry.getKey());
        }
        return builder.build();
    }

    // --- damage ---

    public boolean isDamageableItem() {
        // UNBREAKABLE is not checked here. In Minecraft a stack with that component is not
        // damageable.
        return !isEmpty() && getItem().getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : Math.clamp(damage, 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        // Taken from the item here. Minecraft reads the stack's MAX_DAMAGE component.
        return isEmpty() ? 0 : getItem().getMaxDamage();
    }

    /**
     * Adds the damage (not for players with infinite materials); a stack worn out shrinks by one
     * and its damage starts again.
     */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable LivingEntity user) {
        // Unbreaking and other enchantments do not lower the amount here, unlike Minecraft. A
        // worn-out stack is also reset to 0 damage here, where Minecraft's stack keeps the damage
        // it reached.
        if (!isDamageableItem() || amount <= 0 || user instanceof Player player && player.hasInfiniteMaterials())
            return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        hurtAndBreak(amount, user, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        // The slot is ignored. When the stack breaks, Minecraft calls the entity's
        // onEquippedItemBroken for that slot, which gives the break sound and particles; here
        // nothing follows.
        if (user.level() instanceof ServerLevel level)
            hurtAndBreak(amount, level, user);
    }

    /** Whether the stack's tool rules say the block drops its items when mined with it. */
    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.item.component.Tool tool = get(DataComponents.TOOL);
        if (tool == null)
            return false;
        for (net.minecraft.world.item.component.Tool.Rule rule : tool.rules())
            if (rule.correctForDrops().isPresent() && rule.blocks().contains(state.getBlock().builtInRegistryHolder()))
                return rule.correctForDrops().get();
        return false;
    }

    // --- names ---

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    // --- comparing ---

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem()))
            return false;
        if (first.isEmpty() && second.isEmpty())
            return true;
        return first.patch.equals(second.patch);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second)
            return true;
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // --- addon interface, replaced by MixinItemStack ---

    @Override
    public boolean cytavo$amInitialized() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public AMRifleState cytavo$amState() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amState(AMRifleState state) {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public AMRifleLock cytavo$amLock() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amLock(AMRifleLock lock) {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public boolean cytavo$amDirty() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amClean() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public long cytavo$amBinding() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amBinding(long binding) {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public @Nullable AMRifleView cytavo$amView() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amView(@Nullable AMRifleView view) {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }

    @Override
    public void cytavo$amReset() {
        throw new UnsupportedOperationException("supplied by MixinItemStack");
    }
}
