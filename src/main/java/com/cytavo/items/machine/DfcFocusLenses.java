/*
 * Maps the six DFC lens items to the fixed indices 0 to 5 and back. Index 0 is the hbm lens and 1
 * to 5 are the five cytavo focus lenses. index and item are inverses over that range and both
 * throw IllegalArgumentException outside it, so a caller can store a lens as an int and restore
 * it. texture derives an image location from the same index. register places the five focus lenses
 * in the CONTROL creative tab after hbm:ams_lens.
 */
package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.hbm.items.ModItems;
import com.hbm.registration.Reg;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DfcFocusLenses {
    /**
     * Compares by identity with the registered instances, so the handles must already resolve; any
     * other item throws with its registry key in the message.
     */
    public static int index(Item lens) {
        if (lens == ModItems.AMS_LENS.get()) return 0;
        if (lens == CursedItems.AMS_FOCUS_BLANK.get()) return 1;
        if (lens == CursedItems.AMS_FOCUS_LIMITER.get()) return 2;
        if (lens == CursedItems.AMS_FOCUS_BOOSTER.get()) return 3;
        if (lens == CursedItems.AMS_FOCUS_OMEGA.get()) return 4;
        if (lens == CursedItems.AMS_FOCUS_SAFE.get()) return 5;
        throw new IllegalArgumentException(
            "Unregistered DFC lens " + BuiltInRegistries.ITEM.getKey(lens));
    }

    public static Item item(int index) {
        // Any index below 0 or above 5 reaches the default branch and throws.
        return switch (index) {
            case 0 -> ModItems.AMS_LENS.get();
            case 1 -> CursedItems.AMS_FOCUS_BLANK.get();
            case 2 -> CursedItems.AMS_FOCUS_LIMITER.get();
            case 3 -> CursedItems.AMS_FOCUS_BOOSTER.get();
            case 4 -> CursedItems.AMS_FOCUS_OMEGA.get();
            case 5 -> CursedItems.AMS_FOCUS_SAFE.get();
            default -> throw new IllegalArgumentException("Invalid DFC lens index");
        };
    }

    /**
     * Only index 0 uses the hbm namespace. For the others the key path p gives
     * cytavo:textures/item/dfc/p.png.
     */
    public static Identifier texture(int index) {
        if (index == 0) return Identifier.parse("hbm:textures/item/ams_lens.png");
        // Goes through item(index), so an invalid index throws here as well.
        return Identifier.parse("cytavo:textures/item/dfc/"
            + BuiltInRegistries.ITEM.getKey(item(index)).getPath() + ".png");
    }

    public static void register() {
        // Every lens uses the same anchor, so their order next to each other depends on how
        // insertAfter places repeated entries. Each lambda captures its own loop handle.
        for (Reg.Handle<DfcFocusLensItem> lens : List.of(
            CursedItems.AMS_FOCUS_BLANK,
            CursedItems.AMS_FOCUS_LIMITER,
            CursedItems.AMS_FOCUS_BOOSTER,
            CursedItems.AMS_FOCUS_OMEGA,
            CursedItems.AMS_FOCUS_SAFE
        )) CreativeContents.insertAfter(
            CreativeContents.Tab.CONTROL,
            Identifier.parse("hbm:ams_lens"),
            () -> new ItemStack(lens.get())
        );
    }

    private DfcFocusLenses() {
    }
}
