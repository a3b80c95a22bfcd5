// Stand-in for Minecraft: net.minecraft.world.entity.monster.zombie.Zombie, written from the addon's callers.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Entity type that the client's ZombieRenderer draws. */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** The zombie's attribute values (a zombie walks at 0.23). */
    public static AttributeSupplier.Builder createAttributes() {
        // Sets only movement speed; Minecraft's zombie also sets follow range, attack damage and
        // armor.
        return AttributeSupplier.builder().add(Attributes.MOVEMENT_SPEED, 0.23);
    }
}
