package com.cytavo.entity.missile;

import com.hbm.entity.missile.Missile;
import com.hbm.items.ModItems;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Decides which missiles explode in the air above their target instead of on impact.
 */
public final class Airburst {
	/** Horizontal radius. */
	public static final double REACH = 20;
	/** Height above ground. */
	public static final double HEIGHT = 50;

	private Airburst() {}

	/**
	 * Built on the first call, so the item lookups run only when they are needed.
	 */
	@Nullable private static Set<Item> table;

	/** Whether the missile in flight explodes in the air. */
	public static boolean detonatesInAir(Missile missile) {
		// A missile's own Fuze overrides the item table.
		return missile instanceof Fuze fuze ? fuze.detonatesInAir() : inTable(missile.missileItem());
	}

	/** Whether the missile in flight can outlive being intercepted in the air. */
	public static boolean survivesInterception(Missile missile) {
		// Without a Fuze, the missiles that airburst are exactly the ones that survive
		// interception.
		return missile instanceof Fuze fuze ? fuze.survivesInterception() : detonatesInAir(missile);
	}

	public static boolean inTable(Item item) {
		Set<Item> tab = table;
		if (tab == null) {
			tab = Set.of(
				ModItems.MISSILE_MICRO.get(),
				ModItems.MISSILE_NUCLEAR.get(),
				ModItems.MISSILE_NUCLEAR_CLUSTER.get(),
				ModItems.MISSILE_DOOMSDAY.get(),
				ModItems.MISSILE_EMP.get(),
				ModItems.MISSILE_EMP_STRONG.get()
			);
			table = tab;
		}
		return tab.contains(item);
	}

	/** Whether the missile is close enough above the ground to actually airburst. */
	public static boolean inWindow(Missile missile) {
		// Height above the highest motion-blocking block
		int ground = missile.level().getHeight(Heightmap.Types.MOTION_BLOCKING,
			Mth.floor(missile.getX()), Mth.floor(missile.getZ()));
		// The window is a square, with strict bounds under 20 blocks on x and z, and less than 50
		// above the motion-blocking top. For example, y 120 over ground 80 gives 40, which is
		// inside the window.
		return Math.abs(missile.targetX - missile.getX()) < REACH
			&& Math.abs(missile.targetZ - missile.getZ()) < REACH
			&& missile.getY() - ground < HEIGHT;
	}

	/** Set the airburst off at the missile's current position. */
	public static void detonate(Missile missile) {
		// The hit is placed at the missile itself, facing up and not inside a block.
		missile.detonate(new BlockHitResult(missile.position(), Direction.UP, missile.blockPosition(), false));
	}

	/**
	 * Per-missile fuze, taking precedence over Airburst's item table.
	 */
	public interface Fuze {
		/** Whether the missile should explode in the air. */
		boolean detonatesInAir();

		/** Whether the missile should outlive being intercepted in the air. */
		boolean survivesInterception();
	}
}
