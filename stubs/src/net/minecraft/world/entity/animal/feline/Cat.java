// Stand-in for Minecraft: net.minecraft.world.entity.animal.feline.Cat, written from the addon's callers.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly here; Minecraft's Cat is a TamableAnimal.
 */
public class Cat extends Mob {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }
}
