// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity, written from the addon's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cytavo.hazard.CursedDeferredHazards;
import com.cytavo.hazard.CursedSharpImpact;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Health, equipment, mob effects and the damage pipeline: hurtServer checks invulnerability and
 * the hurt cooldown, actuallyHurt takes the amount off the health through the combat tracker, and
 * a health of 0 or less makes the entity die. The cursed$ methods are replaced at run time by
 * MixinLivingEntity.
 */
public abstract class LivingEntity extends Entity implements ItemOwner, ContainerUser, CursedSharpImpact, CursedDeferredHazards {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected final EntityEquipment equipment = new EntityEquipment();
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    /**
     * This is fixed at 20 with no setter here, whereas Minecraft reads the maximum from the
     * max-health attribute.
     */
    private float maxHealth = 20.0F;
    public int hurtTime;
    public int hurtDuration;
    public int invulnerableTime;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    /**
     * This defines nothing, so health lives only in a plain field here; Minecraft syncs health to
     * clients through this data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    /** A living entity can be hit by rays and swings while it is in the level. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public boolean isBaby() {
        return false;
    }

    // --- damage ---

    /**
     * Refuses invulnerable and dead targets, and targets still cooling down from a hit (then only
     * the part above the last hit counts; sources tagged bypasses_cooldown, and the host's modified
     * sources that bypass it, skip this); otherwise
     * runs actuallyHurt, knocks the target back from the source, and kills it when its health is
     * gone.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying())
            return false;
        amount = Math.max(0.0F, amount);
        boolean fresh = true;
        // The host's modified sources may ignore the cooldown too (the host patches this check).
        boolean bypasses = source.is(DamageTypeTags.BYPASSES_COOLDOWN)
                || source instanceof com.hbm.lib.ModifiedDamageSource modified && modified.bypassesCooldown;
        if (invulnerableTime > 10 && !bypasses) {
            if (amount <= lastHurt)
                return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // Unlike Minecraft, sources tagged no_knockback still push the target here.
        if (fresh && source.getSourcePosition() != null) {
            double dx = source.getSourcePosition().x - getX();
            double dz = source.getSourcePosition().z - getZ();
            knockback(0.4, dx, dz, source, 1.0F, false);
        }
        if (isDeadOrDying())
            die(source);
        return true;
    }

    /** Takes the amount off the health; the combat tracker records it first. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // The raw amount comes off the health here; Minecraft first reduces it by armor,
        // resistance and enchantments and takes it from absorption before health.
        if (isInvulnerableTo(level, source))
            return;
        if (amount != 0.0F) {
            getCombatTracker().recordDamage(source, amount);
            setHealth(getHealth() - amount);
        }
    }

    /** Pushes the entity away from (x, z) by strength times ratio. */
    public void knockback(double strength, double x, double z, DamageSource source, float ratio, boolean powerAttack) {
        // Unlike Minecraft, this is not scaled by knockback resistance.
        double scaled = strength * ratio;
        if (scaled <= 0.0)
            return;
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5)
            return;
        var motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - x / length * scaled, onGround() ? Math.min(0.4, motion.y / 2.0 + scaled) : motion.y,
                motion.z / 2.0 - z / length * scaled);
    }

    public void animateHurt(float yaw) {
        hurtDuration = 10;
        hurtTime = hurtDuration;
    }

    /**
     * Marks the entity dead; it is removed as killed when the death animation is over. On a server,
     * the loaders hear of it: NeoForge's LivingDeathEvent first (a listener may cancel the death),
     * Fabric API's AFTER_DEATH once it is dead.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead)
            return;
        boolean server = !level().isClientSide();
        if (server && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled())
            return;
        // Unlike Minecraft's die, this drops no loot and gives no kill credit.
        dead = true;
        if (getHealth() > 0.0F)
            setHealth(0.0F);
        if (server)
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved())
            remove(RemovalReason.KILLED);
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.set(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /**
     * This is always right here; Minecraft's LivingEntity leaves the main arm to its subclasses.
     */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** Starts using the stack in the hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem())
            return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Counts the use down; at its end the item finishes its use and the result goes into the hand. */
    protected void updateUsingItem() {
        // The stack is checked by identity and onUseTick is never called, whereas Minecraft
        // compares by item and ticks the use each tick.
        if (!isUsingItem())
            return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining == 0 && !level().isClientSide()) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem)
                setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }

    public boolean isBlocking() {
        return getItemBlockingWith() != null;
    }

    /** The used item when it blocks attacks, else null. */
    public @Nullable ItemStack getItemBlockingWith() {
        // Blocking starts from the first tick of use here; Minecraft waits out the component's
        // block delay.
        return isUsingItem() && useItem.has(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS) ? useItem : null;
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds the effect, or merges it into the one already there (longer or stronger wins). */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        // This skips Minecraft's canBeAffected check and the added or updated hooks, so any effect
        // is taken.
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return current.update(instance);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null)
            return false;
        onEffectsRemoved(List.of(removed));
        return true;
    }

    /**
     * This is empty here; in Minecraft it takes the removed effects' attribute modifiers off the
     * entity.
     */
    protected void onEffectsRemoved(Collection<MobEffectInstance> removed) {
    }

    /** Counts every effect down once; on a server the effects act, and ended ones are removed. */
    protected void tickEffects() {
        List<MobEffectInstance> ended = new ArrayList<>();
        Iterator<MobEffectInstance> iterator = activeEffects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance instance = iterator.next();
            boolean remaining = level() instanceof ServerLevel server ? instance.tickServer(server, this) : instance.tickClient();
            if (!remaining) {
                iterator.remove();
                ended.add(instance);
            }
        }
        if (!ended.isEmpty())
            onEffectsRemoved(ended);
    }

    // --- ticking ---

    @Override
    public void tick() {
        // No aiStep runs, so unlike Minecraft's tick, nothing here moves the entity or runs its
        // AI.
        super.tick();
        updateUsingItem();
        if (!isRemoved())
            applyEffectsFromBlocks(position(), position());
    }

    @Override
    public void baseTick() {
        // Only the cooldowns, death and effects are ticked here; Minecraft's baseTick also handles
        // air supply, drowning and suffocation.
        super.baseTick();
        if (hurtTime > 0)
            hurtTime--;
        if (invulnerableTime > 0)
            invulnerableTime--;
        if (isDeadOrDying() && level() instanceof ServerLevel)
            tickDeath();
        tickEffects();
    }

    @Override
    public void onRemoval(RemovalReason reason) {
        super.onRemoval(reason);
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Absorption, attributes and the other fields Minecraft saves are left out.
        output.putFloat("Health", health);
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        ValueOutput.ValueOutputList effects = output.childrenList("active_effects");
        for (MobEffectInstance instance : activeEffects.values())
            instance.save(effects.addChild());
        equipment.save(output.child("equipment"));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
        activeEffects.clear();
        for (ValueInput saved : input.childrenListOrEmpty("active_effects"))
            MobEffectInstance.load(saved).ifPresent(instance -> activeEffects.put(instance.getEffect(), instance));
        input.child("equipment").ifPresent(equipment::load);
    }

    // --- addon interfaces, replaced by MixinLivingEntity ---

    @Override
    public void cursed$recordSharpImpact(DamageSource source, float zoneStrength) {
        throw new UnsupportedOperationException("supplied by MixinLivingEntity");
    }

    @Override
    public FloatArrayList cursed$sharpHits() {
        throw new UnsupportedOperationException("supplied by MixinLivingEntity");
    }

    @Override
    public IntArrayList cursed$skinRecoveries() {
        throw new UnsupportedOperationException("supplied by MixinLivingEntity");
    }

    @Override
    public IntArrayList cursed$retches() {
        throw new UnsupportedOperationException("supplied by MixinLivingEntity");
    }
}
