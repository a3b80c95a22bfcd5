// Stand-in for the host mod (com.hbm): com.hbm.util.ArmorRegistry, written from the addon's callers.
package com.hbm.util;

import com.hbm.hazard.Exposure;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** Which worn items protect against which exposure: items in the tag hbm:protects/&lt;exposure&gt;. */
public final class ArmorRegistry {
    private ArmorRegistry() {
    }

    public static boolean hasProtection(LivingEntity entity, EquipmentSlot slot, Exposure exposure) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("hbm", "protects/" + exposure.name().toLowerCase(Locale.ROOT)));
        return entity.getItemBySlot(slot).is(tag);
    }
}
