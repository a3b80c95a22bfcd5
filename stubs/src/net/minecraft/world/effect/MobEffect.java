// Stand-in for Minecraft: net.minecraft.world.effect.MobEffect, written from the addon's callers.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A kind of mob effect: its category, colour and the attribute modifiers it brings. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final List<Map.Entry<Holder<Attribute>, AttributeModifier>> attributeModifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.add(Map.entry(attribute, new AttributeModifier(id, amount, operation)));
        return this;
    }

    public List<Map.Entry<Holder<Attribute>, AttributeModifier>> attributeModifiers() {
        return List.copyOf(attributeModifiers);
    }

    /** Acts on the entity once; false removes the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int remainingDuration, int amplifier) {
        return false;
    }

    /** "effect.namespace.path" of the registered id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }
}
