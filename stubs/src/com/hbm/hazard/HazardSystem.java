// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardSystem, written from the addon's callers.
package com.hbm.hazard;

import com.hbm.hazard.type.HazardKind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;

/**
 * Item hazards: the hazard data of items and item tags, rebuilt by {@link #applyDataPack} from the data given
 * in code (the stand-in reads no host hazard pack) and the addons' changes, and applied to holders and dropped
 * items.
 */
public final class HazardSystem {
    public static Map<Item, HazardData> itemMap = new HashMap<>();
    public static Map<TagKey<Item>, HazardData> tagMap = new HashMap<>();
    private static final List<Runnable> ADDONS = new CopyOnWriteArrayList<>();
    private static final Map<Item, HazardData> REGISTERED = new HashMap<>();

    private HazardSystem() {
    }

    /** Hazard data of an item (or a block's item) given in code; it is part of every rebuild of the maps. */
    public static void register(ItemLike item, HazardData data) {
        REGISTERED.put(item.asItem(), data);
        itemMap.put(item.asItem(), data);
    }

    /** Runs after every rebuild of the maps. */
    public static void addon(Runnable afterApply) {
        ADDONS.add(afterApply);
    }

    /** Rebuilds the hazard maps for the loaded data packs, then runs the addons. */
    public static void applyDataPack(RegistryAccess registries) {
        Map<Item, HazardData> items = new HashMap<>(REGISTERED);
        Map<TagKey<Item>, HazardData> tags = new HashMap<>();
        tagMap = tags;
        itemMap = items;
        for (Runnable addon : ADDONS) addon.run();
    }

    /** The hazards of the stack: its tags' and its item's data, by priority, each mutex taken once. */
    public static List<HazardEntry> getHazardsFromStack(ItemStack stack) {
        if (stack.isEmpty()) return List.of();
        List<HazardData> data = new ArrayList<>();
        for (Map.Entry<TagKey<Item>, HazardData> entry : tagMap.entrySet())
            if (stack.is(entry.getKey())) data.add(entry.getValue());
        HazardData own = itemMap.get(stack.getItem());
        if (own != null) data.add(own);
        data.sort(Comparator.comparingInt((HazardData d) -> d.priority).reversed());
        List<HazardEntry> entries = new ArrayList<>();
        int mutex = 0;
        for (HazardData d : data) {
            if ((d.getMutex() & mutex) != 0) continue;
            mutex |= d.getMutex();
            entries.addAll(d.entries);
        }
        return entries;
    }

    /** The summed level of one hazard kind of the stack (per item, after modifiers). */
    public static float getHazardLevelFromStack(ItemStack stack, HazardKind type) {
        double level = 0;
        for (HazardEntry entry : getHazardsFromStack(stack))
            if (entry.type == type) level += entry.getLevel(stack, null);
        return (float) level;
    }

    /** Applies the hazards of every stack the entity carries. */
    public static void updateLivingInventory(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        List<ItemStack> stacks = new ArrayList<>();
        if (entity instanceof Player player) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) stacks.add(player.getInventory().getItem(slot));
        } else {
            stacks.add(entity.getMainHandItem());
            stacks.add(entity.getOffhandItem());
        }
        for (ItemStack stack : stacks)
            for (HazardEntry entry : getHazardsFromStack(stack))
                entry.type.onUpdate(entity, (float) entry.getLevel(stack, entity), stack);
    }

    /** Applies the hazards of a stack lying on the ground. */
    public static void updateDroppedItem(ItemEntity item) {
        ItemStack stack = item.getItem();
        for (HazardEntry entry : getHazardsFromStack(stack))
            entry.type.onDropped(item, (float) entry.getLevel(stack, null));
    }

    /** Adds a tooltip line for each hazard of the stack. */
    public static void addHazardInfo(ItemStack stack, Player player, List<Component> list, TooltipFlag flag) {
        for (HazardEntry entry : getHazardsFromStack(stack))
            entry.type.appendTooltip(player, list, (float) entry.baseLevel, stack, entry.getMods());
    }
}
