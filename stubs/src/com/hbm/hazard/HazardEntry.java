// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardEntry, written from the addon's callers.
package com.hbm.hazard;

import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** One hazard of an item: its kind, its base level and the modifiers applied to that level. */
public class HazardEntry implements Cloneable {
    public final HazardKind type;
    public final double baseLevel;
    private final List<HazardModifier> mods = new ArrayList<>();

    public HazardEntry(HazardKind type, double baseLevel) {
        this.type = type;
        this.baseLevel = baseLevel;
    }

    public HazardEntry addMod(HazardModifier mod) {
        mods.add(mod);
        return this;
    }

    public List<HazardModifier> getMods() {
        return mods;
    }

    /** The level for this stack and holder after the modifiers. */
    public double getLevel(ItemStack stack, LivingEntity holder) {
        return HazardModifier.evalAllModifiers(stack, holder, baseLevel, mods);
    }

    @Override
    public HazardEntry clone() {
        HazardEntry copy = new HazardEntry(type, baseLevel);
        copy.mods.addAll(mods);
        return copy;
    }
}
