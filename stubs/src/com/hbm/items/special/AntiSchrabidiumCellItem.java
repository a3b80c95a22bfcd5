// Stand-in for the host mod (com.hbm): com.hbm.items.special.AntiSchrabidiumCellItem, written from the addon's callers.
package com.hbm.items.special;

import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.entity.logic.NukeExplosionMK3Entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

/** A cell of antischrabidium: dropped, it annihilates as a small F.L.E.I.J.A. blast with its cloud. */
public class AntiSchrabidiumCellItem extends Item {
    public AntiSchrabidiumCellItem(Item.Properties properties) {
        super(properties);
    }

    /** Run for the cell while it lies on the ground. */
    public void updateDroppedItem(ItemEntity item) {
        if (!(item.level() instanceof ServerLevel level)) return;
        NukeExplosionMK3Entity blast = NukeExplosionMK3Entity.statFacFleija(level, item.getX(), item.getY(), item.getZ(), 20);
        if (!blast.isRemoved()) {
            level.addFreshEntity(blast);
            level.addFreshEntity(CloudFleijaEntity.statFac(level, 20, item.getX(), item.getY(), item.getZ()));
        }
        item.discard();
    }
}
