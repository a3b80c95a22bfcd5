/*
 * Debris entity that falls under its own gravity, bounces off walls, slides to a stop on the
 * ground and spins while airborne, and becomes an item when a player interacts with it. Its kind
 * is kept in synced entity data as an enum ordinal, so clients and saves see the same value. On
 * the server it expires after about a day of ticks unless scrap is configured to be permanent.
 */
package com.cytavo.entity.effect;

import com.hbm.data.MachineData;
import com.cytavo.items.CursedItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoveSimulationType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class AbsorberShrapnelEntity extends Entity {
	public enum Kind {
		CABLE,
		CORE,
		CORNER,
		FRONT,
		BEAM
	}

	/**
	 * Holds Kind.ordinal() both in sync data and in saves, so reordering the constants changes
	 * what existing shrapnel turns into.
	 */
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(AbsorberShrapnelEntity.class,EntityDataSerializers.INT);

	public float rotation;
	public float lastRotation;

	public AbsorberShrapnelEntity(EntityType<? extends AbsorberShrapnelEntity> type,Level level) {
		super(type,level);
		rotation = lastRotation = random.nextFloat()*360f;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		data.define(KIND,0);
	}

	/**
	 * Indexes values() directly, so an ordinal outside the enum would throw; loading validates it
	 * for that reason.
	 */
	public Kind kind() {
		return Kind.values()[entityData.get(KIND)];
	}

	public void kind(Kind kind) {
		entityData.set(KIND,kind.ordinal());
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		return distance < 128*128;
	}

	@Override
	public boolean hurtServer(ServerLevel level,DamageSource source,float amount) {
		return false;
	}

	@Override
	public MoveSimulationType getMoveSimulationType() {
		return MoveSimulationType.SERVER_AND_CLIENT;
	}

	@Override
	public void tick() {
		// 24*20*60*60 is 1,728,000 ticks, a day at 20 ticks per second. Adding getId()%50 staggers
		// removal by up to 49 ticks, so shrapnel spawned together does not vanish on one tick.
		if (!level().isClientSide()&&!MachineData.RBMK_PERMANENT_SCRAP.get()&&tickCount > 24*20*60*60+(getId()%50)) {
			discard();
			return;
		}
		Vec3 motion = getDeltaMovement().add(0D,-0.04D,0D);
		setDeltaMovement(motion);
		this.move(MoverType.SELF,motion);
		// move() rewrites the delta movement on collision, so a component that differs from motion
		// marks an axis that hit something. Horizontal hits bounce back at three quarters speed
		// (0.2 into a wall becomes -0.15), and a vertical hit stops the fall.
		Vec3 after = getDeltaMovement();
		double x = motion.x != after.x?-motion.x*0.75D:motion.x;
		double y = motion.y != after.y?0D:motion.y;
		double z = motion.z != after.z?-motion.z*0.75D:motion.z;
		this.lastRotation = this.rotation;
		if (this.onGround()) {
			x *= 0.85D;
			z *= 0.85D;
			y *= -0.5D;
		} else {
			this.rotation += 10F;
			if (this.rotation >= 360F) {
				// Shifting lastRotation by the same 360 keeps the pair 10 apart, so interpolating
				// between them does not swing back a full turn (355 to 365 becomes -5 to 5).
				this.rotation -= 360F;
				this.lastRotation -= 360F;
			}
		}
		setDeltaMovement(x,y,z);
	}

	@Override
	public InteractionResult interact(Player player,InteractionHand hand,Vec3 location) {
		// The isRemoved check stops a second interaction in the same tick from yielding another
		// item; the entity is discarded before the item is handed over.
		if (!level().isClientSide()&&!isRemoved()) {
			ItemStack item = new ItemStack(CursedItems.dfcShrapnelItem(kind()));
			discard();
			player.getInventory().placeItemBackInInventory(item,Prediction.SERVER_ONLY);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("kind",entityData.get(KIND));
		output.putInt("age",tickCount);
		output.putFloat("rotation",rotation);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		int kind = input.getIntOr("kind",0);
		if (kind < 0 || kind >= Kind.values().length) throw new IllegalArgumentException("Invalid saved absorber shrapnel kind");
		entityData.set(KIND,kind);
		tickCount = input.getIntOr("age",0);
		rotation = lastRotation = input.getFloatOr("rotation",0f);
	}
}
