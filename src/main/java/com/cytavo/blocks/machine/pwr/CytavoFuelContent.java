package com.cytavo.blocks.machine.pwr;

import com.hbm.items.CreativeContents;
import com.hbm.items.machine.DepletedFuelItem;
import com.hbm.registration.Reg;
import com.hbm.registration.Registrar;
import com.cytavo.Cursed;
import com.cytavo.blockentity.machine.pwr.PWRTuning;
import com.cytavo.inventory.recipes.CytavoFuelUnpacking;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelHazards;
import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CytavoFuelContent {
    private CytavoFuelContent() {
    }

    /**
     * Registers a fuel rod item under the definition's id path. Rods stack to 1, leave an empty
     * CYTAVO_ROD behind when used in crafting, and carry the THERMAL data component.
     */
    public static Reg.Handle<CytavoFuelItem> rod(CytavoFuelDefinition definition) {
        return Cursed.REG.item(definition.id().getPath(), p -> new CytavoFuelItem(p, definition), () -> new Item.Properties().stacksTo(1).craftRemainder(CursedItems.CYTAVO_ROD.get())).state(CursedDataComponents.THERMAL);
    }

    public static void register() {
        PWRTuning.register();
        Registrar.registerRecipeSerializer("cytavo:generic_fuel_handler",CytavoFuelUnpacking.SERIALIZER);
        // Decay products are resolved only after CYTAVO_ROD has registered, because they need
        // every rod's get(). A decayProduct names another rod's definition.function, and the first
        // match wins. A name that matches no rod throws from orElseThrow.
        Reg.afterRegistration(CursedItems.CYTAVO_ROD, ignored -> {
            for (Reg.Handle<CytavoFuelItem> item : CursedItems.CYTAVO_RODS) {
                CytavoFuelItem rod = item.get();
                String product = rod.definition.decayProduct;
                if (product != null) rod.setDecayProduct(CursedItems.CYTAVO_RODS.stream()
                        .map(Reg.Handle::get)
                        .filter(o -> o.definition.function.equals(product))
                        .findFirst().orElseThrow());
            }
        });
        CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, Identifier.parse("hbm:meltdown_tool"), () -> new ItemStack(CursedItems.CYTAVO_ROD.get()));
        // Every rod except these three is listed in the control tab, each anchored after the empty
        // CYTAVO_ROD entry.
        for (Reg.Handle<CytavoFuelItem> item : CursedItems.CYTAVO_RODS) {
            if (item.id().equals(CytavoFuelDefinition.KYS3000.id())) continue;
            if (item.id().equals(CytavoFuelDefinition.CATSMILIUM.id())) continue;
            if (item.id().equals(CytavoFuelDefinition.CONFUSIUM.id())) continue;
            CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, CursedItems.CYTAVO_ROD.id(), () -> new ItemStack(item.get()));
        }
        // Each waste item gets two entries, a plain stack and its hot variant.
        for (Reg.Handle<DepletedFuelItem> item : CursedItems.CYTAVO_FUEL_WASTES) {
            CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:waste_schrabidium"), () -> new ItemStack(item.get()));
            CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:waste_schrabidium"), () -> item.get().hot());
        }
        CytavoFuelHazards.register();
    }
}
