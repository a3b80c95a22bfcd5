// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageType, written from the addon's callers.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A kind of damage: its message id and the food exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
    /** The data-pack form (data/&lt;ns&gt;/damage_type/*.json); fields other than these two are not read here. */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion))
            .apply(instance, DamageType::new));
}
