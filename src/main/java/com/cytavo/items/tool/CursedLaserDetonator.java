package com.cytavo.items.tool;

import com.hbm.NuclearTech;
import com.hbm.capability.NtmContracts;
import com.hbm.config.HbmConfig;
import com.hbm.config.RuntimeConfig;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.interfaces.TriggerHandler;
import com.hbm.interfaces.TriggerResult;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.packet.LaserGlowPayload;
import com.cytavo.packet.LaserPointRequest;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Beam aiming for the laser detonator: the range rule, the per-hand offset,
 * the block clip with its last-air miss, and remote triggering over the
 * {@link NtmContracts#BOMB} contract. The beam is broadcast to tracking clients.
 */
public final class CursedLaserDetonator {
	private CursedLaserDetonator() {
	}

	public static void register() {
		LaserGlowPayload.register();
		LaserPointRequest.register();
	}

	/** 512 while crouching with exactly one hand empty, otherwise 128. */
	public static int range(Player player) {
		return player.isShiftKeyDown() && player.getMainHandItem().isEmpty() != player.getOffhandItem().isEmpty() ? 512 : 128;
	}

	/** Whether the player carries a laser detonator in the main inventory or the offhand. */
	public static boolean owns(Player player) {
		// Slots 0 to 35 are the hotbar and main inventory; armor slots are not checked.
		for (int slot = 0; slot < 36; slot++)
			if (player.getInventory().getItem(slot).is(ModItems.LASER_DETONATOR.get())) return true;
		return player.getOffhandItem().is(ModItems.LASER_DETONATOR.get());
	}

	/** The beam origin at the offset position of the given hand. */
	public static Vec3 origin(Player player, InteractionHand hand) {
		int range = range(player);
		boolean right = player.getMainArm() == HumanoidArm.RIGHT;
		if (hand == InteractionHand.OFF_HAND) right = !right;
		Vec3 forward = player.getViewVector(1F);
		// The head yaw's horizontal direction crossed with up gives the player's right side; up is
		// then forward crossed with the left side.
		Vec3 side = Vec3.directionFromRotation(0F, player.getYHeadRot()).cross(new Vec3(0D, 1D, 0D));
		Vec3 up = forward.cross(side.scale(-1D));
		// The origin sits half a block ahead of the eyes and 0.16 below; the 0.1 side offset
		// applies only at the 128 range, so the 512 beam starts centered.
		return player.getEyePosition().add(forward.scale(0.5D))
				.add(side.scale(range < 200 ? (right ? 0.1D : -0.1D) : 0D))
				.add(up.scale(-0.16D));
	}

	public record Trace(Vec3 origin, BlockHitResult hit, int range) {
	}

	/** The aimed trace: a miss snaps to the last air block. Null outside loaded chunks. */
	public static @Nullable Trace trace(Level level, Player player, InteractionHand hand) {
		int range = range(player);
		Vec3 from = origin(player, hand);
		// The end point is taken from the eyes, not the offset origin, so the beam converges on
		// the line of sight at full range.
		Vec3 to = player.getEyePosition().add(player.getViewVector(1F).scale(range));
		BlockHitResult hit = DfcAiming.segment(level, from, to, null, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE);
		// Null when the hit or its last-air fallback lies in an unloaded chunk; fire() then
		// reports out of range.
		if (ChunkUtil.chunkIfLoaded(level, hit.getBlockPos()) == null) return null;
		if (hit.getType() == HitResult.Type.MISS) {
			hit = CursedItemAiming.lastAir(from, to);
			if (ChunkUtil.chunkIfLoaded(level, hit.getBlockPos()) == null) return null;
		}
		return new Trace(from, hit, range);
	}

	/**
	 * Fires one trigger (or lights the beam, when {@code detonate} is false): a
	 * {@link NtmContracts#BOMB} contract at the aimed block goes off, the beam is
	 * broadcast to tracking clients, the tech bleep sounds, and a detonation posts
	 * its message to the player's chat.
	 */
	public static TriggerResult fire(ServerLevel level, Player player, InteractionHand hand, boolean detonate) {
		Trace trace = CursedLaserDetonator.trace(level, player, hand);
		TriggerResult result = TriggerResult.NO_DEVICE;
		boolean found = false;
		if (trace != null) {
			BlockPos hit = trace.hit().getBlockPos();
			// The beam goes to clients tracking within twice the range of the aimed block, whether
			// or not anything is triggered.
			PacketWire.sendToAllTracking(new LaserGlowPayload(level.dimension().identifier(),
					trace.origin(), Vec3.atCenterOf(hit).subtract(trace.origin())),
					new TargetPoint(level, hit.getX(), hit.getY(), hit.getZ(), trace.range() * 2));
			if (detonate && ChunkUtil.chunkIfLoaded(level, hit) != null) {
				NtmContracts.Target<TriggerHandler> bomb = NtmContracts.BOMB.target(level, hit);
				if (bomb != null) {
					found = true;
					// Trigger and log use the position reported by the contract rather than the
					// aimed block.
					BlockPos at = bomb.pos();
					result = bomb.handler().trigger(level, at, player);
					if (((RuntimeConfig)HbmConfig.RUNTIME).extendedLogging())
						NuclearTech.LOGGER.info("[DET] Tried to detonate block at {} / {} / {} by {}!",
								at.getX(), at.getY(), at.getZ(), player.getDisplayName().getString());
				}
			}
		}
		// The bleep plays on every call, including when the trace is null or nothing is found.
		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				ModSounds.TECH_BLEEP.get(), SoundSource.AMBIENT, 1F, 1F);
		if (detonate) {
			// A found contract shows its own result message in brackets; otherwise the message
			// tells a null trace (out of range) from a missing target.
			Component message = found ? Component.literal("[").append(result.message()).append("]")
					: Component.translatable(trace == null ? "chat.cytavo.laser.out_of_range" : "chat.cytavo.laser.no_target");
			player.sendSystemMessage(message.copy().withStyle(result.success() ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
		}
		return result;
	}
}
