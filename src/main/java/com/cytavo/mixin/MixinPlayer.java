/*
 * Adds server-side damage hooks, a charged shield dash and per-player hazard-warning state to the
 * player. Damage entering hurtServer first passes the shield interception at its head, which can
 * cancel it. Damage that goes through reaches actuallyHurt, where a sharp impact is recorded, fall
 * damage is queued and skin damage fires at the end. A successful hit then triggers
 * CursedSharpDamage.attack. The tick hook drives the dash from two counters. The warning state
 * keeps a history list guarded by a revision counter and per-hazard cooldowns, and the gifted
 * flag, both counters and the history are written to and read from the player's save data.
 */
package com.cytavo.mixin;

import com.cytavo.extprop.AdvisorPlayerState;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.hazard.CursedSharpImpact;
import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.items.special.AdvisorWarningKind;
import com.cytavo.items.weapon.CursedShieldItem;
import com.cytavo.items.weapon.ShieldDash;
import com.cytavo.items.weapon.ShieldDashPhysics;
import com.cytavo.items.weapon.ShieldImpacts;
import com.cytavo.lib.CursedHazardDamageTypes;
import com.cytavo.potion.CursedSkinDamage;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class MixinPlayer implements ShieldDash, AdvisorPlayerState {
	/**
	 * Ticks spent sneaking while blocking with a dash shield; the dash fires when it reaches 20,
	 * and it resets to 0 whenever that condition breaks.
	 */
	@Unique private int cytavo$shieldCharge;
	/**
	 * Ticks left after a dash: set to 60 and counted down at the end of each tick, with values
	 * above 45 marking the hit window.
	 */
	@Unique private int cytavo$shieldCooldown;
	@Unique private boolean advisor$gifted;
	/**
	 * Bumped by one on every append and every successful dismiss, so a caller can detect any
	 * change to the history.
	 */
	@Unique private long advisor$revision;
	/**
	 * Id for the next history entry; it only grows, which keeps saved ids ascending.
	 */
	@Unique private long advisor$nextId;

	@WrapMethod(method = "hurtServer")
	private boolean cursed$attack(ServerLevel level,DamageSource source,float amount,Operation<Boolean> original) {
		// The wrapped call runs all of hurtServer, including the head interception, so attack
		// follows only hits that returned true.
		var result = original.call(level,source,amount);
		if (result) CursedSharpDamage.attack((Player)(Object)this,source,amount);
		return result;
	}

	@Inject(method="actuallyHurt",at=@At("HEAD"))
	private void cursed$resetDamage(ServerLevel level,DamageSource source,float amount,CallbackInfo ci) {
		// Clears the recorded sharp impact for this source to 0 before the final amount is known;
		// the argument hook below overwrites it with that amount.
		if (!source.is(CursedHazardDamageTypes.POINTED)) ((CursedSharpImpact)this).cursed$recordSharpImpact(source,0F);
	}
	@ModifyArg(method = "actuallyHurt", at = @At(value="INVOKE", target="Lnet/minecraft/world/damagesource/CombatTracker;recordDamage(Lnet/minecraft/world/damagesource/DamageSource;F)V"), index = 1)
	private float cursed$actualDamage(float amount,@Local(argsOnly = true) DamageSource source) {
		if (!source.is(CursedHazardDamageTypes.POINTED)) ((CursedSharpImpact)this).cursed$recordSharpImpact(source,amount);
		if (source.is(DamageTypes.FALL)) CursedSharpDamage.queue((Player)(Object)this,amount,CursedSharpDamage.carried((Player)(Object)this));
		return amount;
	}

	@Inject(method = "actuallyHurt", at = @At("TAIL"))
	private void cursed$fireSkinDamage(ServerLevel level,DamageSource source,float amount,CallbackInfo ci) {
		var player=(Player)(Object)this;
		// Skin damage fires only when the player isn't invulnerable to this source.
		if (!player.isInvulnerableTo(level,source)) CursedSkinDamage.fireDamage(player,source);
	}

	@Override
	public int cytavo$shieldCharge() {
		return this.cytavo$shieldCharge;
	}

	@Override
	public int cytavo$shieldCooldown() {
		return this.cytavo$shieldCooldown;
	}

	@Inject(method = "tick",at = @At("TAIL"))
	private void cytavo$shieldDash(CallbackInfo callback) {
		var player = (Player)(Object)this;
		// The dash and its hits run only on the server.
		if (!(player.level() instanceof ServerLevel level)) return;
		var blocking = player.getItemBlockingWith();
		if (blocking != null && blocking.getItem() instanceof CursedShieldItem shield && shield.kind().dash() && player.isShiftKeyDown()) {
			// Because of the short-circuit, the charge only grows while the cooldown is 0. For
			// example, 20 consecutive qualifying ticks with no cooldown trigger the dash on the
			// 20th tick.
			if (this.cytavo$shieldCooldown == 0 && ++this.cytavo$shieldCharge >= 20) {
				this.cytavo$shieldCharge = 0;
				this.cytavo$shieldCooldown = 60;
				// The item cooldown matches the 60-tick internal cooldown.
				player.getCooldowns().addCooldown(blocking,60);
				player.setDeltaMovement(ShieldDashPhysics.velocity(player.getYRot()));
				if (player instanceof ServerPlayer remote) {
					// Sends the new velocity to the client at once so its prediction follows the
					// dash.
					remote.connection.send(new ClientboundSetEntityMotionPacket(player));
				}
			}
		} else {
			this.cytavo$shieldCharge = 0;
		}
		// the first ticks after a dash hurt and slow whatever the player runs into
		if (this.cytavo$shieldCooldown > 45) {
			// This runs on every tick of the window, so an entity that stays in the volume is
			// passed to hurtServer, with 8 damage and 160 ticks of slowness, again on each tick.
			for (var entity : level.getEntities(player,ShieldDashPhysics.hitVolume(player))) {
				if (entity instanceof LivingEntity living) {
					living.hurtServer(level,player.damageSources().playerAttack(player),8F);
					living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,160));
				}
			}
		}
		// Decrementing after the hit check makes the window cover values 60 down to 46: that is 15
		// ticks, including the dash tick itself.
		if (this.cytavo$shieldCooldown > 0) this.cytavo$shieldCooldown--;
	}

	@Inject(method = "hurtServer",at = @At("HEAD"),cancellable = true)
	private void cytavo$shieldImpact(ServerLevel level,DamageSource source,float amount,CallbackInfoReturnable<Boolean> cir) {
		// Claimed hits return false and skip the rest of hurtServer.
		if (ShieldImpacts.intercept(level,(Player)(Object)this,source,amount)) cir.setReturnValue(false);
	}

	/**
	 * Entries stay in insertion order, and their ids rise because advisor$nextId only grows.
	 */
	@Unique private List<AdvisorHistoryEntry> advisor$history = new ArrayList<>();
	/**
	 * Bitmask of raised warnings, filled by advisor$raise and emptied by advisor$takeHazards.
	 */
	@Unique private int advisor$hazards;
	/**
	 * The four cooldown counters are counted down by advisor$advance and aren't saved.
	 */
	@Unique private int advisor$gas;
	@Unique private int advisor$pyro;
	@Unique private int advisor$toxic;
	@Unique private int advisor$lava;

	@Override public boolean advisor$gifted() { return advisor$gifted; }
	@Override public void advisor$gifted(boolean value) { advisor$gifted = value; }
	@Override public long advisor$revision() { return advisor$revision; }
	@Override public long advisor$nextId() { return advisor$nextId; }
	/**
	 * Returns an unmodifiable snapshot, so callers can't alter the stored history.
	 */
	@Override public List<AdvisorHistoryEntry> advisor$history() { return List.copyOf(advisor$history); }

	@Override public AdvisorHistoryEntry advisor$append(AdvisorWarningKind warning) {
		// The id is taken before the counters move. An overflow in incrementExact throws before
		// the list changes, so a failed append leaves the history untouched.
		var entry = new AdvisorHistoryEntry(advisor$nextId,warning);
		advisor$nextId = Math.incrementExact(advisor$nextId);
		advisor$history.add(entry);
		advisor$revision = Math.incrementExact(advisor$revision);
		return entry;
	}

	@Override public boolean advisor$dismiss(long expected,long id) {
		// Acts as an optimistic check. A caller holding revision 5 fails once any append or
		// dismiss has moved the revision to 6.
		if (expected != advisor$revision) return false;
		for (int index = 0;index < advisor$history.size();index++) if (advisor$history.get(index).id() == id) {
			advisor$history.remove(index);
			advisor$revision = Math.incrementExact(advisor$revision);
			return true;
		}
		return false;
	}

	@Override public void advisor$copyFrom(AdvisorPlayerState source) {
		advisor$gifted = source.advisor$gifted();
		advisor$revision = source.advisor$revision();
		advisor$nextId = source.advisor$nextId();
		// Copies into a fresh list so the two players never share one.
		advisor$history = new ArrayList<>(source.advisor$history());
		advisor$gas = source.advisor$gasCooldown();
		advisor$pyro = source.advisor$pyroCooldown();
		advisor$toxic = source.advisor$toxicCooldown();
		advisor$lava = source.advisor$lavaCooldown();
	}

	@Override public void advisor$raise(AdvisorWarningKind warning) { advisor$hazards |= warning.mask(); }
	/**
	 * Reads the mask and clears it, so each raised warning is handed out once.
	 */
	@Override public int advisor$takeHazards() {
		int value = advisor$hazards;
		advisor$hazards = 0;
		return value;
	}

	@Override public int advisor$gasCooldown() { return advisor$gas; }
	@Override public int advisor$pyroCooldown() { return advisor$pyro; }
	@Override public int advisor$toxicCooldown() { return advisor$toxic; }
	@Override public int advisor$lavaCooldown() { return advisor$lava; }

	/**
	 * Returns the warning bits to log now. Each cooldown restarts at every sighting of its hazard,
	 * so a hazard is logged again only after it has been absent long enough. For example, once gas
	 * is seen, the cooldown is set to 1200; after 1199 calls without gas, the next call that sees
	 * gas counts it down to 0 and logs it.
	 */
	@Override public int advisor$advance(int warnings,int gasTier) {
		advisor$gas = Math.max(0,advisor$gas - 1);
		advisor$pyro = Math.max(0,advisor$pyro - 1);
		advisor$toxic = Math.max(0,advisor$toxic - 1);
		advisor$lava = Math.max(0,advisor$lava - 1);
		int logged = 0;
		if (gasTier >= 0) {
			// The gas tier picks the bit. For example, tier 1 sets bit value 2.
			if (advisor$gas == 0) logged |= 1 << gasTier;
			advisor$gas = 1200;
		}
		if ((warnings & AdvisorWarningKind.PYRO.mask()) != 0) {
			if (advisor$pyro == 0) logged |= AdvisorWarningKind.PYRO.mask();
			advisor$pyro = 1200;
		}
		int skin = warnings & (AdvisorWarningKind.SKIN_DAMAGE_2.mask() | AdvisorWarningKind.SKIN_DAMAGE_3.mask());
		// Skin damage bits have no cooldown and are logged on every call that carries them.
		logged |= skin;
		int toxic = warnings & (AdvisorWarningKind.TOXIC_1.mask() | AdvisorWarningKind.TOXIC_2.mask());
		if (toxic != 0) {
			// Both toxic levels share one cooldown and are logged together.
			if (advisor$toxic == 0) logged |= toxic;
			advisor$toxic = 1200;
		}
		if ((warnings & AdvisorWarningKind.LAVA.mask()) != 0) {
			if (advisor$lava == 0) logged |= AdvisorWarningKind.LAVA.mask();
			// Lava uses a shorter 200-call cooldown.
			advisor$lava = 200;
		}
		return logged;
	}

	@Inject(method="addAdditionalSaveData",at=@At("TAIL"))
	private void advisor$save(ValueOutput output,CallbackInfo ci) {
		// Only the gifted flag, the counters and the history are stored; the pending hazards and
		// the cooldowns are not.
		var state = output.child("cytavo_advisor");
		state.putBoolean("received",advisor$gifted);
		state.putLong("revision",advisor$revision);
		state.putLong("next_id",advisor$nextId);
		state.store("history",AdvisorHistoryEntry.CODEC.listOf(),advisor$history);
	}

	@Inject(method="readAdditionalSaveData",at=@At("TAIL"))
	private void advisor$load(ValueInput input,CallbackInfo ci) {
		var state = input.child("cytavo_advisor");
		// With no saved section, the current values are kept.
		if (state.isEmpty()) return;
		var compound = state.get();
		boolean gifted = compound.getBooleanOr("received",false);
		// A missing revision, next id or history throws, while a missing gifted flag defaults to
		// false.
		long revision = compound.getLong("revision").orElseThrow();
		long next = compound.getLong("next_id").orElseThrow();
		List<AdvisorHistoryEntry> history = compound.read("history",AdvisorHistoryEntry.CODEC.listOf()).orElseThrow();
		// A valid save keeps the revision at or above the next id, because each append bumps both
		// by one and each dismiss bumps only the revision.
		if (next < 0 || revision < next) throw new IllegalArgumentException("Invalid Advisor history counters");
		// ids must be strictly ascending and below the next id
		long previous = -1;
		// For example, ids 0, 2, 5 with a next id of 6 pass, while 2, 2 or an id of 6 fail.
		for (var saved : history) {
			if (saved.id() <= previous || saved.id() >= next) throw new IllegalArgumentException("Invalid Advisor history sequence " + saved.id());
			previous = saved.id();
		}
		// Fields are assigned only after every check passes, so a rejected save changes nothing.
		advisor$gifted = gifted;
		advisor$revision = revision;
		advisor$nextId = next;
		advisor$history = new ArrayList<>(history);
	}
}
