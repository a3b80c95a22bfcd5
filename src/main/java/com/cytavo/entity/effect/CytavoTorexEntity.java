/*
 * Mushroom-cloud effect entity whose server side does nothing but count ticks and discard itself
 * after getMaxAge. On the client, tick calls simulate, which spawns cloudlets of the four
 * TorexType kinds depending on age and scale, advances every cloudlet, drops dead ones, then grows
 * the core height, torus width and roller size and cools the heat; afterwards the CLIENT_TICK hook
 * runs. Cloudlets are inner instances that read the entity's position, shape fields and heat
 * directly, so the order of steps in simulate decides what they see. Scale, kind, sound flag and
 * age are saved under cytavo-prefixed keys.
 */
package com.cytavo.entity.effect;

import com.hbm.entity.effect.NukeTorexEntity;

import dev.engine_room.flywheel.api.lod.LodSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The LCE-style mushroom cloud. The server only ages it and removes it after its lifetime; every
 * client simulates the cloud itself: a rising core with a rolling torus of cloudlets, a ground shock
 * ring, a ring of clouds around the stem and, late on, condensation. Scale, kind and the sound flag
 * are synced; the cloudlets never leave the client.
 * <p>
 * The kind picks the palette: 0 nuclear, 1 balefire, 2 digamma, 3 endothermic.
 */
public class CytavoTorexEntity extends NukeTorexEntity {
	/**
	 * Synced through entity data so the client sees the scale, kind and sound flag the server set.
	 */
	private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.defineId(CytavoTorexEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(CytavoTorexEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> SOUND = SynchedEntityData.defineId(CytavoTorexEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Client hook, run every client tick; the client installs the blast sound, push and shake here.
	 */
	public static Consumer<CytavoTorexEntity> CLIENT_TICK = entity -> {};
	/**
	 * Client hook giving the ground height under a column; the client may read it from a far
	 * terrain view. By default it is the loaded level's motion-blocking height.
	 */
	public static Surface CLIENT_SURFACE = (entity, x, z) -> entity.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

	@FunctionalInterface
	public interface Surface {
		/**
		 * Returns a block height for column x, z; the shock ring places each puff at this height.
		 */
		int at(CytavoTorexEntity entity, int x, int z);
	}

	/**
	 * Picks how a cloudlet moves in update: STANDARD and RING follow the torus convection, SHOCK
	 * slides outward along its angle, CONDENSATION drifts away from the axis.
	 */
	public enum TorexType {
		STANDARD,
		SHOCK,
		RING,
		CONDENSATION
	}

	/**
	 * Height of the torus centre above the origin; rises as the cloud ages.
	 */
	public double coreHeight = 3;
	/**
	 * Horizontal radius of the torus centre line.
	 */
	public double torusWidth = 3;
	/**
	 * Radius of the rolling tube around the centre line.
	 */
	public double rollerSize = 1;
	/**
	 * Heat of the fireball, falling from its peak to 0 over the lifetime.
	 */
	public double heat = 1;
	/**
	 * Minus one means unset; the first simulate sets it to three blocks below the entity, where
	 * the stem spawns.
	 */
	public double lastSpawnY = -1;
	public final List<Cloudlet> lceCloudlets = new ArrayList<>();
	public boolean reachedPlayer;
	public boolean didShake;
	/**
	 * Far terrain under the cloud, requested by the client once.
	 */
	public @Nullable CompletableFuture<LodSurface> lodSurface;
	/**
	 * Age in ticks, saved and restored so a reloaded cloud continues at the same stage.
	 */
	private int ticks;

	public CytavoTorexEntity(EntityType<? extends CytavoTorexEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(SCALE, 1F);
		builder.define(TYPE, 0);
		builder.define(SOUND, true);
	}

	public CytavoTorexEntity setScale(float scale) {
		entityData.set(SCALE, scale);
		return this;
	}

	public double getScaleVal() {
		return entityData.get(SCALE);
	}

	public CytavoTorexEntity setTorexType(int type) {
		entityData.set(TYPE, type);
		return this;
	}

	public int torexType() {
		return entityData.get(TYPE);
	}

	public void soundEnabled(boolean sound) {
		entityData.set(SOUND, sound);
	}

	public boolean soundEnabled() {
		return entityData.get(SOUND);
	}

	public int age() {
		return ticks;
	}

	/**
	 * 45 seconds per unit of scale.
	 */
	public int getMaxAge() {
		// Scale 1 gives 900 ticks and scale 2 gives 1800; the cast truncates, so a scale below
		// 1/900 gives 0.
		return (int)(45 * 20 * getScaleVal());
	}

	/**
	 * Small clouds play out faster.
	 */
	public double getSimulationSpeed() {
		double scale = getScaleVal();
		// Scale 0.5 gives 1.5, scale 1 gives 1.25 and scale 1.4 gives 1.05; the formula reaches 1
		// at scale 1.5, so the two branches meet.
		return scale < 1.5 ? 1.5 - scale * 0.5 + 0.25 : 1;
	}

	@Override
	public void tick() {
		ticks++;
		int maxAge = getMaxAge();
		// Only the server removes the entity; the client keeps simulating until the removal
		// reaches it.
		if (level().isClientSide()) {
			simulate(maxAge);
			CLIENT_TICK.accept(this);
		} else if (ticks > maxAge) {
			discard();
		}
	}

	private void simulate(int maxAge) {
		double scale = getScaleVal();
		double cs = 1.5;
		RandomSource rand = random;
		if (lastSpawnY == -1) lastSpawnY = getY() - 3;
		double simSpeed = getSimulationSpeed();
		// Short at first and long later: at scale 1, tick 10 gives min(300, 1090) = 300 and tick
		// 40 gives min(1800, 1060) = 1060.
		int lifetime = Math.min(ticks * ticks + 200, maxAge - ticks + 200);
		if (ticks < 100 * scale) {
			// The stem: cloudlets rising from the ground under the torus.
			double range = (torusWidth - rollerSize) * 0.25;
			// At scale 1 the speed is 1.25, so ceil(15.625) = 16 stem puffs per tick.
			int toSpawn = (int)Math.ceil(10 * simSpeed * simSpeed);
			for (int i = 0; i < toSpawn; i++) {
				double x = getX() + rand.nextGaussian() * range;
				double z = getZ() + rand.nextGaussian() * range;
				Cloudlet cloud = new Cloudlet(x, lastSpawnY, z, (float)(rand.nextDouble() * 2D * Math.PI), lifetime, TorexType.STANDARD);
				cloud.setScale(1F + ticks * 0.005F * (float)cs, 5F * (float)cs);
				lceCloudlets.add(cloud);
			}
		}
		if (ticks < 150) {
			// The shock ring racing along the ground.
			int cloudCount = Math.min(ticks * 5, 200);
			int shockLife = Math.max(300 - ticks * 20, 50);
			for (int i = 0; i < cloudCount; i++) {
				float angle = (float)(Math.PI * 2 * rand.nextDouble());
				// The ring's radius grows 1.5 blocks per tick, with up to 3 blocks of scatter.
				double radius = (ticks + rand.nextDouble() * 2) * 1.5;
				double x = getX() + Math.cos(angle) * radius;
				double z = getZ() + Math.sin(angle) * radius;
				int ground = CLIENT_SURFACE.at(this, Mth.floor(x), Mth.floor(z));
				Cloudlet cloud = new Cloudlet(x, ground, z, angle, shockLife, TorexType.SHOCK);
				cloud.setScale(7F, 2F);
				// Puffs spawned in the first 15 ticks stay where they land; later ones slide
				// outward.
				cloud.shockSpeed = ticks > 15 ? 0.75 : 0;
				lceCloudlets.add(cloud);
			}
		}
		if (ticks < 130 * scale) {
			// The ring around the stem, born at the torus.
			for (int i = 0; i < 2; i++) {
				// Spawned on the axis at the torus height; their lifetime is scaled by the cloud's
				// scale.
				Cloudlet cloud = new Cloudlet(getX(), getY() + coreHeight, getZ(), (float)(rand.nextDouble() * 2D * Math.PI), (int)(lifetime * scale), TorexType.RING);
				cloud.setScale(1F + ticks * 0.0025F * (float)(cs * cs), 3F * (float)(cs * cs));
				lceCloudlets.add(cloud);
			}
		}
		if (ticks > 130 * scale && ticks < 600 * scale) {
			// Condensation around the cap, in four tilted bands.
			for (int i = 0; i < 20; i++) {
				for (int j = 0; j < 4; j++) {
					float angle = (float)(Math.PI * 2 * rand.nextDouble());
					double reach = torusWidth + rollerSize * (5 + rand.nextDouble());
					// Each band tilts another π/45, four degrees, so the bands sit at 0, 4, 8 and
					// 12 degrees above the horizontal through the cap.
					double tilt = Math.PI / 45 * j;
					double x = getX() + Math.cos(angle) * reach * Math.cos(tilt);
					double z = getZ() + Math.sin(angle) * reach * Math.cos(tilt);
					double y = getY() + coreHeight - 5 + j * scale + reach * Math.sin(tilt);
					// ticks / 10 is integer division, so at tick 200 the base lifetime is 40,
					// stretched by up to 10 percent.
					Cloudlet cloud = new Cloudlet(x, y, z, angle, (int)((20 + ticks / 10) * (1 + rand.nextDouble() * 0.1)), TorexType.CONDENSATION);
					cloud.setScale(0.125F * (float)cs, 3F * (float)cs);
					lceCloudlets.add(cloud);
				}
			}
		}
		// Puffs move before the shape grows below, so this tick's motion uses the previous tick's
		// torus.
		for (Cloudlet cloud : lceCloudlets) cloud.update(simSpeed);
		// Puffs marked dead this tick are removed right away, so the list only holds live puffs
		// between ticks.
		lceCloudlets.removeIf(cloud -> cloud.isDead);
		// At scale 1 and speed 1.25 the core rises 0.1875 and the torus widens 0.0625 per tick.
		coreHeight += 0.15 / scale * simSpeed;
		torusWidth += 0.05 / scale * simSpeed;
		// Replaces the initial roller size after the first tick, tying the tube to 35 percent of
		// the width.
		rollerSize = torusWidth * 0.35;
		double maxHeat = 50 * cs;
		// Falls linearly from 75 to 0 over the lifetime; the max of 1 guards the division when
		// maxAge is 0.
		heat = Math.max(0, maxHeat - maxHeat * ticks / Math.max(1, maxAge));
	}

	/**
	 * Base colour of the hot fireball and colour of the cooled smoke, for one kind.
	 */
	private record Palette(Vec3 fire, Vec3 smoke) {}

	private static final Palette NUCLEAR = new Palette(new Vec3(1.0, 0.8, 0.45), new Vec3(0.5, 0.5, 0.5));
	private static final Palette BALEFIRE = new Palette(new Vec3(0.4, 1.0, 0.3), new Vec3(0.3, 0.45, 0.3));
	private static final Palette DIGAMMA = new Palette(new Vec3(0.8, 0.05, 0.1), new Vec3(0.25, 0.15, 0.15));
	private static final Palette ENDOTHERMIC = new Palette(new Vec3(0.45, 0.75, 1.0), new Vec3(0.7, 0.8, 0.9));

	/**
	 * Any kind other than 1, 2 or 3, including negative ones, falls back to the nuclear palette.
	 */
	private static Palette palette(int kind) {
		return switch (kind) {
			case 1 -> BALEFIRE;
			case 2 -> DIGAMMA;
			case 3 -> ENDOTHERMIC;
			default -> NUCLEAR;
		};
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Always refuses damage.
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Always rendered regardless of distance.
		return true;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Missing keys fall back to the same defaults the synced data is defined with.
		setScale(input.getFloatOr("cytavoScale", 1F));
		setTorexType(input.getIntOr("cytavoType", 0));
		soundEnabled(input.getBooleanOr("cytavoSound", true));
		ticks = input.getIntOr("cytavoAge", 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putFloat("cytavoScale", entityData.get(SCALE));
		output.putInt("cytavoType", torexType());
		output.putBoolean("cytavoSound", soundEnabled());
		output.putInt("cytavoAge", ticks);
	}

	/**
	 * One puff of the cloud, simulated on the client.
	 */
	public final class Cloudlet {
		public double posX;
		public double posY;
		public double posZ;
		public double prevPosX;
		public double prevPosY;
		public double prevPosZ;
		public final double initPosX;
		public final double initPosY;
		public final double initPosZ;
		private double motionX;
		private double motionY;
		private double motionZ;
		private final float angle;
		private int age;
		private final int lifetime;
		public final TorexType type;
		/**
		 * Brightness of this puff, 0.75 to 1.
		 */
		public final float colorMod;
		private Vec3 color;
		private Vec3 prevColor;
		/**
		 * How hot the puff still is, from 1 down to 0.
		 */
		private double temperature;
		private float startScale = 1;
		private float endScale = 1;
		/**
		 * Set only for SHOCK puffs, right after construction.
		 */
		double shockSpeed;
		boolean isDead;

		Cloudlet(double x, double y, double z, float angle, int lifetime, TorexType type) {
			this.posX = this.prevPosX = this.initPosX = x;
			this.posY = this.prevPosY = this.initPosY = y;
			this.posZ = this.prevPosZ = this.initPosZ = z;
			this.angle = angle;
			// Held to at least 1 so getScale and getAlpha never divide by zero.
			this.lifetime = Math.max(1, lifetime);
			this.type = type;
			this.colorMod = 0.75F + random.nextFloat() * 0.25F;
			// Condensation starts at 0 and is always drawn white.
			this.temperature = type == TorexType.CONDENSATION ? 0 : 1;
			this.color = this.prevColor = currentColor();
		}

		Cloudlet setScale(float start, float end) {
			this.startScale = start;
			this.endScale = end;
			return this;
		}

		void update(double speed) {
			age++;
			// A puff past its lifetime is only flagged; simulate removes it after all updates.
			if (age > lifetime) {
				isDead = true;
				return;
			}
			// Previous position and colour are saved before moving, so rendering can interpolate
			// between ticks with getInterpPos and getInterpColor.
			prevPosX = posX;
			prevPosY = posY;
			prevPosZ = posZ;
			prevColor = color;
			switch (type) {
				case STANDARD, RING -> {
					TorexMotion.Vector convection = convection(speed);
					// Eased toward the convection flow so puffs curve rather than snap.
					motionX += (convection.x() - motionX) * 0.25;
					motionY += (convection.y() - motionY) * 0.25;
					motionZ += (convection.z() - motionZ) * 0.25;
				}
				case SHOCK -> {
					motionX = Math.cos(angle) * shockSpeed * speed;
					motionY = 0;
					motionZ = Math.sin(angle) * shockSpeed * speed;
				}
				case CONDENSATION -> {
					// Drifts outward from the stem axis and slightly up.
					TorexVector out = TorexVector.createVectorHelper(posX - getX(), 0.25, posZ - getZ()).normalize();
					motionX = out.xCoord * 0.35 * speed;
					motionY = out.yCoord * 0.35 * speed;
					motionZ = out.zCoord * 0.35 * speed;
				}
			}
			posX += motionX;
			posY += motionY;
			posZ += motionZ;
			// After 100 ticks a ring puff keeps about 0.22 of its temperature and other puffs
			// about 0.61.
			temperature *= type == TorexType.RING ? 0.985 : 0.995;
			color = currentColor();
		}

		/**
		 * Motion rolling around the torus, worked out in the puff's vertical half-plane through the
		 * cloud's axis and turned back by the puff's bearing.
		 */
		private TorexMotion.Vector convection(double speed) {
			double dx = posX - getX();
			double dz = posZ - getZ();
			double radial = Math.sqrt(dx * dx + dz * dz);
			float bearing = (float)Math.atan2(dz, dx);
			double local = posY - getY();
			return TorexMotion.toroidal(torusWidth, coreHeight, 0, radial, local, 0, rollerSize, -bearing, speed * 0.5 * getScaleVal());
		}

		private Vec3 currentColor() {
			if (type == TorexType.CONDENSATION) return new Vec3(1, 1, 1);
			Palette palette = palette(torexType());
			Vec3 smoke = palette.smoke();
			Vec3 fire = palette.fire();
			// The maximum heat is 50 × 1.5 = 75, so a fresh puff at peak heat shows pure fire
			// colour; temperature 0.5 at heat 75 sits halfway to the smoke colour.
			double t = Mth.clamp(temperature * heat / (50 * 1.5), 0, 1);
			return new Vec3(Mth.lerp(t, smoke.x, fire.x), Mth.lerp(t, smoke.y, fire.y), Mth.lerp(t, smoke.z, fire.z));
		}

		public Vec3 getInterpPos(float partial) {
			return new Vec3(Mth.lerp(partial, prevPosX, posX), Mth.lerp(partial, prevPosY, posY), Mth.lerp(partial, prevPosZ, posZ));
		}

		public Vec3 getInterpColor(float partial) {
			return new Vec3(Mth.lerp(partial, prevColor.x, color.x), Mth.lerp(partial, prevColor.y, color.y), Mth.lerp(partial, prevColor.z, color.z));
		}

		public float getScale() {
			// Moves linearly from startScale at birth to endScale at the end of the lifetime.
			return Mth.lerp((float)age / lifetime, startScale, endScale);
		}

		/**
		 * Fades in over the first five ticks and out over the last quarter of the lifetime.
		 */
		public float getAlpha() {
			float in = Math.min(1F, age / 5F);
			float progress = (float)age / lifetime;
			// With lifetime 100, age 2 gives alpha 0.4 and age 90 gives 0.4 too; condensation
			// puffs are drawn at half that.
			float out = progress < 0.75F ? 1F : (1F - progress) / 0.25F;
			float alpha = Mth.clamp(in * out, 0F, 1F);
			return type == TorexType.CONDENSATION ? alpha * 0.5F : alpha;
		}
	}
}
