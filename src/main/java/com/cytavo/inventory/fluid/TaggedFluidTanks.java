/*
 * Saves and restores an array of tanks as one NBT list, tagging each entry with its array position
 * under "tank". Null slots are skipped on save and must still be null on load, because load
 * rejects any index that is out of range, points at a null slot or appears twice. Tanks with no
 * entry keep their current state.
 */
package com.cytavo.inventory.fluid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class TaggedFluidTanks {
    private TaggedFluidTanks() { }

    public static ListTag save(TaggedFluidTank[] tanks) {
        ListTag saved = new ListTag();
        for(int i = 0; i < tanks.length; i++) {
            if(tanks[i] == null) continue;
            CompoundTag tank = tanks[i].save();
            tank.putInt("tank", i);
            saved.add(tank);
        }
        return saved;
    }

    public static void load(ListTag saved, TaggedFluidTank[] tanks) {
        boolean[] restored = new boolean[tanks.length];
        for(Tag tag : saved) {
            if(!(tag instanceof CompoundTag tank))
                throw new IllegalArgumentException("Tagged-fluid tank array entry must be a compound");
            int index = tank.getInt("tank").orElseThrow();
            if(index < 0 || index >= tanks.length || tanks[index] == null || restored[index])
                throw new IllegalArgumentException("Invalid or duplicate tagged-fluid tank index " + index);
            // Entries are applied as they are read, so a later bad entry throws after the earlier
            // tanks have already loaded.
            tanks[index].load(tank);
            restored[index] = true;
        }
    }
}
