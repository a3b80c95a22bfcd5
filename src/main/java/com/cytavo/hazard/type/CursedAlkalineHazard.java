/*
 * Makes an item react to water, whether a living entity carries it or it lies dropped, and keeps
 * it burning afterwards. Two counters, "damage" and "flaming", live in the stack's custom data.
 * react raises damage by an amount set by the integer intensity and rearms flaming. tickFlaming
 * spends flaming while setting fire around the position. When the damage returned by react exceeds
 * 200, a carrying player's stack is emptied or the dropped entity is discarded.
 */
package com.cytavo.hazard.type;

import com.hbm.config.RadiationConfig;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;
import com.cytavo.particle.CursedParticleEmitters;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class CursedAlkalineHazard implements HazardKind {
	@Override
	public void onUpdate(LivingEntity entity, float level, ItemStack stack) {
		if (!(entity.level() instanceof ServerLevel world))
			return;
		// The level is truncated, so 2.9 acts as 2; intensities outside 1 to 6 match no case in
		// react and add nothing.
		int intensity = (int) level;
		// react only runs while in water, and it runs before the player test, so non-players still
		// accumulate damage but never lose the stack.
		if (entity.isInWater() && react(world, stack, entity.getX(), entity.getY(), entity.getZ(), intensity) > 200 && entity instanceof Player player) {
			stack.shrink(stack.getCount());
			// Pushes the emptied slot to the client.
			player.containerMenu.broadcastChanges();
		}
		if (tickFlaming(world, stack, entity.getX(), entity.getY(), entity.getZ(), intensity))
			entity.igniteForSeconds(3F);
	}

	@Override
	public void onDropped(ItemEntity item, float level) {
		if (!(item.level() instanceof ServerLevel world))
			return;
		item.setPermanentlyInvulnerable(true); // Force.
		int intensity = (int) level;
		BlockPos pos = item.blockPosition();
		// getChunkNow yields null for an unloaded chunk, in which case only the entity's own
		// water-or-rain test decides wetness.
		LevelChunk chunk = world.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
		boolean wet = item.isInWaterOrRain() || (chunk != null && chunk.getFluidState(pos).is(FluidTags.WATER));
		if (wet) {
			if (react(world, item.getItem(), item.getX(), item.getY(), item.getZ(), intensity) > 200) {
				item.discard();
				return;
			}
		} else {
			// Drying out clears accumulated damage, so a dropped item must pass 200 while it stays
			// wet.
			remove(item.getItem(), "damage");
		}

		// Fire keeps spreading after the item leaves water until the flaming counter runs out.
		tickFlaming(world, item.getItem(), item.getX(), item.getY(), item.getZ(), intensity);
	}

	@Override
	public void appendTooltip(Player player, List<Component> lines, float level, ItemStack stack, List<HazardModifier> modifiers) {
		String value = level == (int) level ? Integer.toString((int) level) : Double.toString(level);
		lines.add(Component.translatable("cytavo.hazard.alkaline", Component.translatable("trait._hazarditem.hydro"), value)
			.withStyle(ChatFormatting.RED));
	}

	/**
	 * Returns the new damage total. At intensity 2, damage 198 becomes 203, which exceeds 200, so
	 * the caller destroys the item. Intensities 4 to 6 explode and add 1000, so one call always
	 * exceeds 200. At intensity 1, a dry item ignites only one time in 20, and otherwise adds
	 * nothing.
	 */
	public static int react(ServerLevel world, ItemStack stack, double x, double y, double z, int intensity) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		int damage = tag.getIntOr("damage", 0);
		int flaming = tag.getIntOr("flaming", 0);
		int increment = 0;
		switch (intensity) {
			case 1 -> {
				if (flaming > 0 || world.getRandom().nextInt(20) == 0) {
					flaming = 240;
					increment = 1;
				}
			}
			case 2 -> {
				flaming = 240;
				increment = 5;
			}
			case 3 -> {
				flaming = 240;
				increment = 2;
			}
			case 4 -> {
				world.explode(null, x, y, z, 1, true, Level.ExplosionInteraction.NONE);
				increment = 1000;
			}
			case 5 -> {
				world.explode(null, x, y, z, 3, true, Level.ExplosionInteraction.BLOCK);
				increment = 1000;
			}
			case 6 -> {
				world.explode(null, x, y, z, 6, true, Level.ExplosionInteraction.BLOCK);
				RadiationSystemNT.incrementRad(world, BlockPos.containing(x, y, z), 40);
				increment = 1000;
			}
		}
		putPositive(stack, "damage", damage + increment);
		// Stores one less than the flaming value, so a rearmed 240 is saved as 239 and 1 becomes
		// 0, which removes the key.
		putPositive(stack, "flaming", flaming > 1 ? Math.max(flaming - 1, 0) : 0);
		return damage + increment;
	}

	/**
	 * Returns whether the item was burning this call. The seed divides a position hash by 100000,
	 * so nearby positions draw the same offset sequence. For example, x=0, y=64, z=0 hashes to
	 * 12800 and gives seed 0.
	 */
	public static boolean tickFlaming(ServerLevel world, ItemStack stack, double x, double y, double z, int intensity) {
		int flaming = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("flaming", 0);
		if (flaming <= 0)
			return false;
		CursedParticleEmitters.alkaliFire(world, x, y, z, intensity);
		Random random = new Random(Math.floorDiv((int) (x + y * 200 + z * 40000), 100000));
		for (int i = 0; i < intensity; i++) {
			BlockPos pos = BlockPos.containing(x, y, z);
			if (i > 0) {
				// The spread widens with the index: i=1 gives range 1, i=2 gives 2, i=4 gives 3,
				// with offsets from -range to range-1 on each axis.
				int range = (int) (i * 0.52) + 1;
				pos = pos.offset(random.nextInt(range * 2) - range, random.nextInt(range * 2) - range, random.nextInt(range * 2) - range);
			}
			// Each candidate spot succeeds half the time; positions outside the world or in
			// unloaded chunks are skipped without loading them.
			if (world.isInWorldBounds(pos) && world.getRandom().nextBoolean()) {
				LevelChunk chunk = world.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
				if (chunk == null)
					continue;
				BlockState state = chunk.getBlockState(pos);
				// Only replaceable, non-liquid blocks such as air take fire.
				if (!state.canBeReplaced() || state.liquid())
					continue;
				world.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
			}
		}
		// Burns down by hazardRate per call, clamped at zero, after which the key is removed.
		putPositive(stack, "flaming", flaming > 1 ? Math.max(flaming - RadiationConfig.hazardRate, 0) : 0);
		return true;
	}

	/**
	 * A nonpositive value removes the key instead of storing it. An unchanged value skips the
	 * write, so the component is only replaced on a real change.
	 */
	private static void putPositive(ItemStack stack, String key, int value) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		if (value <= 0) {
			remove(stack, key);
			return;
		}
		if (IntTag.valueOf(value).equals(tag.get(key)))
			return;
		CustomData.update(DataComponents.CUSTOM_DATA, stack, next -> next.putInt(key, value));
	}

	private static void remove(ItemStack stack, String key) {
		if (stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains(key))
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(key));
	}
}
