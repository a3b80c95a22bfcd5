// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.mods.XWeaponModManager, written from the addon's callers.
package com.hbm.items.weapon.sedna.mods;

import com.hbm.registration.RegistryHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Weapon mods: which mods a gun stack has installed (per config index, in the stack's custom data under
 * "mods_<index>") and the config changes a mod makes on a given gun.
 */
public final class XWeaponModManager {
    public static final int ID_SCOPE = 200;
    public static final int ID_LAS_SHOTGUN = 201;
    private static final Map<Variant, List<Consumer<Ops>>> VARIANTS = new HashMap<>();

    private XWeaponModManager() {
    }

    /** A gun setting a mod can change. */
    public record Key<T>(String name) {
    }

    private record Variant(int mod, Identifier gun) {
    }

    /** The changes one mod makes to one gun's settings. */
    public static final class Ops {
        private final Map<Key<?>, Object> set = new HashMap<>();
        private final Map<Key<Float>, Float> scale = new HashMap<>();
        private final List<Key<?>> cleared = new ArrayList<>();

        public <T> Ops set(Key<T> key, T value) {
            set.put(key, value);
            return this;
        }

        public Ops scale(Key<Float> key, float factor) {
            scale.merge(key, factor, (a, b) -> a * b);
            return this;
        }

        public Ops clear(Key<?> key) {
            cleared.add(key);
            return this;
        }
    }

    /** Declares what the mod changes on the gun. */
    public static void variant(int mod, RegistryHandle<? extends Item> gun, Consumer<Ops> changes) {
        VARIANTS.computeIfAbsent(new Variant(mod, gun.id()), unused -> new ArrayList<>()).add(changes);
    }

    /** Whether the stack has the mod installed on the config. */
    public static boolean hasUpgrade(ItemStack stack, int configIndex, int mod) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        for (int installed : tag.getIntArray("mods_" + configIndex).orElse(new int[0]))
            if (installed == mod) return true;
        return false;
    }
}
