// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.Attribute, written from the addon's callers.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of a living entity with its default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
