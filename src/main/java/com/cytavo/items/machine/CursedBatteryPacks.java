package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.hbm.registration.ItemSubtype;
import com.hbm.registration.Reg;
import com.cytavo.Cursed;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Registration and creative placement of the battery packs. */
public final class CursedBatteryPacks {
	private CursedBatteryPacks() {}

	/** A battery pack discharging {@code momentary} per tick, holding {@code volt} times that. */
	public static Reg.Handle<CursedBatteryPackItem> pack(String name,long momentary,long volt) {
		// Registered ids take the form battery_pack_battery_<name>; each pack stacks to 1 and uses
		// the battery-charge subtype.
		return Cursed.REG.item("battery_pack_battery_" + name, p -> new CursedBatteryPackItem(p,momentary,volt), () ->
				new Item.Properties().stacksTo(1)
		).subtypes(ItemSubtype.BATTERY_CHARGE);
	}

	public static void register() {
		// Each pack, empty then full, goes before the empty SC battery.
		Identifier anchor = Identifier.parse("hbm:battery_sc_empty");
		// All twelve stacks share one anchor, so the list order decides how the packs sit relative
		// to each other.
		for (Reg.Handle<CursedBatteryPackItem> pack : List.of(
				CursedItems.BATTERY_PACK_BATTERY_DESH,
				CursedItems.BATTERY_PACK_BATTERY_EUPHEMIUM,
				CursedItems.BATTERY_PACK_BATTERY_SLOP,
				CursedItems.BATTERY_PACK_BATTERY_SPK,
				CursedItems.BATTERY_PACK_BATTERY_ELECTRO,
				CursedItems.BATTERY_PACK_BATTERY_SATURNITE
		)) {
			// pack.get() runs only when the supplier is called, not while this method registers
			// the entries.
			CreativeContents.insertBefore(CreativeContents.Tab.CONTROL, anchor, () -> pack.get().empty());
			CreativeContents.insertBefore(CreativeContents.Tab.CONTROL, anchor, () -> pack.get().full());
		}
	}
}
