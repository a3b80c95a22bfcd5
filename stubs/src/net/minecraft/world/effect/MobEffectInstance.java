// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectInstance, written from the addon's callers.
package net.minecraft.world.effect;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An effect on an entity with its remaining duration in ticks (-1 lasts for ever) and amplifier. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.clamp(amplifier, 0, 255);
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /** Takes over a stronger amplifier or, at the same amplifier, a longer duration; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker effect that lasts longer is dropped here, whereas the game keeps it as a hidden
        // effect and falls back to it when the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** Acts when the effect asks to this tick, then counts down; false once the effect is over. */
    public boolean tickServer(ServerLevel level, LivingEntity entity) {
        if (duration == 0)
            return false;
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(level, entity, amplifier))
            return false;
        if (!isInfiniteDuration())
            duration--;
        return duration != 0;
    }

    public boolean tickClient() {
        if (!isInfiniteDuration() && duration > 0)
            duration--;
        return duration != 0;
    }

    public void save(ValueOutput output) {
        output.putString("id", BuiltInRegistries.MOB_EFFECT.getKey(effect.value()).toString());
        output.putInt("duration", duration);
        output.putInt("amplifier", amplifier);
        output.putBoolean("ambient", ambient);
        output.putBoolean("show_particles", visible);
        output.putBoolean("show_icon", showIcon);
    }

    public static Optional<MobEffectInstance> load(ValueInput input) {
        return input.getString("id")
                .flatMap(id -> BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(id)))
                .map(holder -> new MobEffectInstance(holder, input.getIntOr("duration", 0), input.getIntOr("amplifier", 0),
                        input.getBooleanOr("ambient", false), input.getBooleanOr("show_particles", true),
                        input.getBooleanOr("show_icon", true)));
    }
}
