package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DfcShrapnelItems {
    private DfcShrapnelItems() {
    }

    public static void register() {
        // All five are anchored after cytavo:fix_survival in the CONTROL tab. Their order next to
        // each other depends on how insertAfter places repeated entries.
        for (Reg.Handle<Item> item : List.of(
            CursedItems.DFCSH_CABLE,
            CursedItems.DFCSH_CORE,
            CursedItems.DFCSH_CORNER,
            CursedItems.DFCSH_FRONT,
            CursedItems.DFCSH_BEAM
        )) CreativeContents.insertAfter(
            CreativeContents.Tab.CONTROL,
            Identifier.parse("cytavo:fix_survival"),
            () -> new ItemStack(item.get())
        );
    }
}
