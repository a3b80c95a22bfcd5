// Stand-in for Minecraft: net.minecraft.world.attribute.EnvironmentAttributes, written from the addon's callers.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
    /** Whether fire burns out faster (humid places); false unless the environment says otherwise. */
    public static final EnvironmentAttribute<Boolean> INCREASED_FIRE_BURNOUT = new EnvironmentAttribute<>("gameplay/increased_fire_burnout", false);
}
