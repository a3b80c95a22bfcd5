/*
 * A thrown piece of reactor whose kind, source block, fuel and burning flag live in synced entity
 * data, so server and client read the same values. The server constructor fills them from the
 * source block. tick then applies gravity, burns fuel, breaks blocks on fast impacts and bounces
 * the piece. On the client it compares the burning flag with the last one seen and drives
 * CLIENT_EFFECTS. Interacting on the server turns the piece into an item and removes it, and the
 * save methods write and restore the synced values plus age and spin.
 */
package com.cytavo.entity.effect;

import com.hbm.data.MachineData;
import com.cytavo.blockentity.machine.pwr.PWRDebrisClassification;
import com.cytavo.blockentity.machine.pwr.PWRDebrisCollapses;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.entity.CursedEntities;
import com.cytavo.items.machine.PWRDebrisItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoveSimulationType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A piece of a destroyed reactor thrown out by the blast. While fast it smashes the blocks it hits
 * ({@link PWRDebrisCollapses#impact}); once it comes to rest a player can pick it up as a debris
 * item that remembers the block it came from. Graphite pieces burn until water quenches them;
 * other flammable pieces burn for a while.
 */
public final class PWRDebrisEntity extends Entity {
	/**
	 * Client effects of a burning or quenched piece, installed by the client.
	 */
	@FunctionalInterface
	public interface ClientEffects {
		/**
		 * Called every client tick with the current fuel, the burning flag and whether that flag
		 * has just gone from true to false.
		 */
		void play(PWRDebrisEntity debris, int flammability, boolean burning, boolean justExtinguished, RandomSource random);
	}

	/**
	 * Does nothing until the client replaces it; tick calls it only on the client side, so the
	 * server never plays effects.
	 */
	public static ClientEffects CLIENT_EFFECTS = (debris, flammability, burning, justExtinguished, random) -> {};

	/**
	 * Fuel at or above this never burns down; only water puts it out.
	 */
	public static final int ENDLESS = 1_000_000;
	/**
	 * Speed (blocks per tick) above which a piece breaks the block it hits.
	 */
	private static final double IMPACT_SPEED = 0.75;

	/**
	 * All four values are synced to clients; KIND holds an enum ordinal and ORIGINAL a block state
	 * id from Block.getId.
	 */
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(PWRDebrisEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> ORIGINAL = SynchedEntityData.defineId(PWRDebrisEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> FLAMMABILITY = SynchedEntityData.defineId(PWRDebrisEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> BURNING = SynchedEntityData.defineId(PWRDebrisEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Spin angle in degrees, kept below 360 while airborne; lastRot trails it by one tick and is
	 * shifted by the same 360 on wrap, so the gap between them stays 10.
	 */
	public float rot;
	public float lastRot;
	/**
	 * The burning flag as the client last saw it, to tell a quench.
	 */
	private boolean seenBurning;

	public PWRDebrisEntity(EntityType<? extends PWRDebrisEntity> type, Level level) {
		super(type, level);
		// A random starting angle keeps pieces spawned together from turning in step.
		rot = lastRot = random.nextFloat() * 360F;
	}

	/**
	 * A piece of the given block at the position. Its kind is chosen from the block, and it starts
	 * burning if the block burns.
	 */
	public PWRDebrisEntity(ServerLevel level, double x, double y, double z, BlockState original) {
		this(CursedEntities.ENTITY_LWR_DEBRIS.get(), level);
		setPos(x, y, z);
		entityData.set(ORIGINAL, Block.getId(original));
		entityData.set(KIND, PWRDebrisClassification.choose(original, level.getRandom()).ordinal());
		// kind() reads KIND back, so this must come after the line above; any fuel above zero
		// makes the piece start burning.
		int fuel = flammability(original, kind());
		entityData.set(FLAMMABILITY, fuel);
		entityData.set(BURNING, fuel > 0);
	}

	/**
	 * Graphite burns without end; other blocks burn as long as fire takes to eat them.
	 */
	private static int flammability(BlockState original, PWRDebrisKind kind) {
		if (kind == PWRDebrisKind.GRAPHITE) return ENDLESS;
		// Burn odds times 100 ticks: a block with burn odds 5 burns for 500 ticks, while a block
		// that can't burn gets 0 and never starts.
		return ((FireBlock) Blocks.FIRE).getBurnOdds(original) * 100;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		data.define(KIND, 0);
		data.define(ORIGINAL, 0);
		data.define(FLAMMABILITY, 0);
		data.define(BURNING, false);
	}

	public PWRDebrisKind kind() {
		// Stored and synced by ordinal.
		return PWRDebrisKind.values()[entityData.get(KIND)];
	}

	public BlockState original() {
		return Block.stateById(entityData.get(ORIGINAL));
	}

	public boolean burning() {
		return entityData.get(BURNING);
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// The argument is a squared distance, so the piece stays visible up to 128 blocks.
		return distance < 128 * 128;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Damage never hurts or removes a piece; only interaction or the age limit removes it.
		return false;
	}

	@Override
	public MoveSimulationType getMoveSimulationType() {
		// tick below moves and bounces the piece on client and server alike.
		return MoveSimulationType.SERVER_AND_CLIENT;
	}

	@Override
	public void tick() {
		// Pieces go away after a day like absorber shrapnel, unless scrap is permanent.
		if (!level().isClientSide() && !MachineData.RBMK_PERMANENT_SCRAP.get() && tickCount > 24 * 20 * 60 * 60 + (getId() % 50)) {
			// The limit is 1,728,000 ticks plus 0 to 49 taken from the entity id, so pieces from
			// one blast vanish over several ticks rather than all at once.
			discard();
			return;
		}
		// lastRot must be copied before rot changes so the renderer can interpolate between the
		// two.
		lastRot = rot;
		// Gravity of 0.04 per tick is added before the impact check, so falling speed counts
		// toward IMPACT_SPEED.
		Vec3 motion = getDeltaMovement().add(0D, -0.04D, 0D);
		if (level() instanceof ServerLevel server) {
			// Fuel is spent only on the server; clients see the result through BURNING and
			// FLAMMABILITY.
			burn();
			// Example: a piece moving 0.8 blocks per tick traces its next step, while one moving
			// 0.7 never breaks anything.
			if (motion.length() > IMPACT_SPEED) {
				Vec3 from = position();
				// The ray covers exactly the path this tick's move will take, from the current
				// position to position plus motion.
				BlockHitResult hit = PWRDebrisCollapses.trace(server, new ClipContext(from, from.add(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
				// A fast piece breaks what it hits and loses half its speed doing so.
				if (hit.getType() == HitResult.Type.BLOCK && PWRDebrisCollapses.impact(server, hit.getBlockPos(), motion))
					motion = motion.scale(0.5D);
			}
		}
		// Motion is stored first, so after move, any component of getDeltaMovement that changed
		// shows an axis that collided.
		setDeltaMovement(motion);
		move(MoverType.SELF, motion);
		// Same bounce as absorber shrapnel: horizontal hits bounce back at 75%, a vertical hit stops
		// vertical motion.
		Vec3 after = getDeltaMovement();
		// Example: moving 0.4 east into a wall gives x = -0.3; landing or hitting a ceiling sets y
		// to 0.
		double x = motion.x != after.x ? -motion.x * 0.75D : motion.x;
		double y = motion.y != after.y ? 0D : motion.y;
		double z = motion.z != after.z ? -motion.z * 0.75D : motion.z;
		// On the ground, horizontal speed keeps 85% each tick and any vertical speed left is
		// reversed at half strength; spinning stops.
		if (onGround()) {
			x *= 0.85D;
			z *= 0.85D;
			y *= -0.5D;
		} else {
			// Spins 10 degrees per airborne tick, a full turn every 36 ticks.
			rot += 10F;
			if (rot >= 360F) {
				rot -= 360F;
				lastRot -= 360F;
			}
		}
		setDeltaMovement(x, y, z);
		if (level().isClientSide()) {
			boolean burning = burning();
			// True for exactly one client tick after the server clears BURNING, whether water put
			// the piece out or its fuel ran out; a piece first seen unlit never triggers it.
			boolean quenched = seenBurning && !burning;
			seenBurning = burning;
			CLIENT_EFFECTS.play(this, entityData.get(FLAMMABILITY), burning, quenched, random);
		}
	}

	/**
	 * Water or rain puts a burning piece out; otherwise it uses up its fuel, unless that is
	 * endless.
	 */
	private void burn() {
		if (!burning()) return;
		// Water is checked before fuel, so even graphite with endless fuel goes out.
		if (isInWaterOrRain()) {
			entityData.set(BURNING, false);
			return;
		}
		int fuel = entityData.get(FLAMMABILITY);
		if (fuel >= ENDLESS) return;
		fuel--;
		// Example: 500 fuel lasts 500 server ticks, and the flag is cleared on the tick the fuel
		// reaches 0.
		entityData.set(FLAMMABILITY, Math.max(fuel, 0));
		if (fuel <= 0) entityData.set(BURNING, false);
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// The isRemoved check keeps a second interaction from handing out another item.
		if (!level().isClientSide() && !isRemoved()) {
			// The item records both the debris kind and the source block state.
			ItemStack item = PWRDebrisItems.fragment(kind(), original());
			discard();
			player.getInventory().placeItemBackInInventory(item, Prediction.SERVER_ONLY);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Kind is saved as its ordinal, while the source block goes through the block state codec
		// rather than as a numeric id.
		output.putInt("kind", entityData.get(KIND));
		output.store("original", BlockState.CODEC, original());
		output.putInt("flammability", entityData.get(FLAMMABILITY));
		output.putBoolean("burning", burning());
		output.putInt("age", tickCount);
		output.putFloat("rotation", rot);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		int kind = input.getIntOr("kind", 0);
		// kind() indexes values() directly, so an out-of-range ordinal is rejected here.
		if (kind < 0 || kind >= PWRDebrisKind.values().length) throw new IllegalArgumentException("Invalid saved PWR debris kind");
		entityData.set(KIND, kind);
		// A missing or unreadable source block becomes air.
		entityData.set(ORIGINAL, Block.getId(input.read("original", BlockState.CODEC).orElse(Blocks.AIR.defaultBlockState())));
		// Negative saved fuel is raised to 0.
		entityData.set(FLAMMABILITY, Math.max(0, input.getIntOr("flammability", 0)));
		entityData.set(BURNING, input.getBooleanOr("burning", false));
		// Restoring the age keeps the despawn timer running across saves.
		tickCount = input.getIntOr("age", 0);
		rot = lastRot = input.getFloatOr("rotation", 0F);
	}
}
