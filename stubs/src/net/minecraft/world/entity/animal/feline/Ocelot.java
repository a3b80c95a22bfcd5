// Stand-in for Minecraft: net.minecraft.world.entity.animal.feline.Ocelot, written from the addon's callers.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly here; Minecraft's Ocelot is an Animal.
 */
public class Ocelot extends Mob {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) {
        super(type, level);
    }
}
