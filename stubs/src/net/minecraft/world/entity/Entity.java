// Stand-in for Minecraft: net.minecraft.world.entity.Entity, written from the addon's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Position, motion, box, synched data, removal, fire, passengers and save/load of an entity.
 * {@link #move} adds the motion to the position without collision. The level ticks an entity by
 * calling {@link #setOldPosAndRot()}, counting up {@link #tickCount} and calling {@link #tick()}.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;

    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    /** Set when the motion changed on the server and must reach the client. */
    public boolean syncVelocity;
    public double fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private @Nullable RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    // --- identity ---

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    // --- position and rotation ---

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public Vec3 position() {
        return position;
    }

    /** The position between the old and the current one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    /** Places the entity and makes its old position the same, so it does not appear to move. */
    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Moves the entity to the position in its level at once (no motion between). */
    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
        fallDistance = 0.0;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 position) {
        return distanceToSqr(position.x, position.y, position.z);
    }

    // --- size and eyes ---

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public final double getEyeY() {
        return position.y + dimensions.eyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + getEyeHeight();
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected final AABB makeBoundingBox() {
        return makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 position) {
        return dimensions.makeBoundingBox(position);
    }

    // --- motion ---

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** The motion of the last tick as seen from the old position. */
    public Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    /**
     * Adds the motion to the position, as far as the blocks' collision shapes let the entity's box
     * go. A block the entity is stuck in scales this one move and stops the entity.
     */
    public void move(MoverType type, Vec3 movement) {
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = new Vec3(movement.x * stuckSpeedMultiplier.x, movement.y * stuckSpeedMultiplier.y, movement.z * stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        // The move is clipped against the collision shapes of the blocks in its way; a clipped axis
        // ends its motion, and a downward move that was clipped lands the entity.
        Vec3 allowed = collideBoundingBox(this, movement, getBoundingBox(), level(), List.of());
        horizontalCollision = allowed.x != movement.x || allowed.z != movement.z;
        verticalCollision = allowed.y != movement.y;
        if (horizontalCollision || verticalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(allowed.x != movement.x ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y,
                    allowed.z != movement.z ? 0.0 : motion.z);
        }
        // Unlike the game's move, nothing here steps up onto blocks, collides with other entities,
        // deals fall damage or lets the block landed on react.
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        if (allowed.y < 0.0)
            fallDistance -= allowed.y;
        setOnGround(verticalCollision && movement.y < 0.0);
    }

    /** Slows the next move by the multiplier per axis (cobwebs, thick fluids) and ends a fall. */
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 speedMultiplier) {
        fallDistance = 0.0;
        stuckSpeedMultiplier = speedMultiplier;
    }

    public MoveSimulationType getMoveSimulationType() {
        return MoveSimulationType.NONE;
    }

    protected InterpolationHandler createInterpolationHandler() {
        return new InterpolationHandler(this);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
        if (onGround)
            fallDistance = 0.0;
    }

    /** Clips the movement of the box against the given shapes, Y first, then the larger horizontal axis. */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        List<VoxelShape> all = new ArrayList<>(shapes);
        // The world border is not among the colliders here, unlike in the game, where an entity
        // near the border also collides with it.
        all.addAll(collectAllColliders(entity, level, box.expandTowards(movement)));
        Vec3 applied = Vec3.ZERO;
        for (Direction.Axis axis : Direction.axisStepOrder(movement)) {
            double distance = movement.get(axis);
            if (distance != 0.0)
                applied = applied.with(axis, Shapes.collide(axis, box.move(applied), all, distance));
        }
        return applied;
    }

    /** The collision shapes of the blocks in the box, placed at their positions. */
    public static List<VoxelShape> collectAllColliders(@Nullable Entity entity, Level level, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            // The shape is taken without the entity's collision context, so blocks whose shape
            // depends on who touches them (scaffolding and powder snow in the game) give the same
            // shape for every entity.
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!shape.isEmpty())
                shapes.add(shape.move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return shapes;
    }

    // --- ticking ---

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Burning only counts down here, whereas in the game a burning entity that is not fire
        // immune also takes on-fire damage once a second.
        if (remainingFireTicks > 0) {
            if (fireImmune())
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else
                remainingFireTicks--;
        }
        if (isInWaterOrRain())
            clearFire();
        if (getY() < level.getMinY() - 64)
            onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Lets the blocks inside the box act on this entity, then runs their effects in order. */
    public void applyEffectsFromBlocks(Vec3 from, Vec3 to) {
        Applier applier = new Applier();
        // Only the box at the end of the move is checked and from is not read, whereas the game
        // walks the blocks along the whole path between the two positions.
        AABB box = getBoundingBox().move(to.subtract(position)).deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (isRemoved())
                return;
            BlockPos at = pos.immutable();
            level.getBlockState(at).entityInside(level, at, this, applier, true);
            level.getFluidState(at).entityInside(level, at, this, applier);
        }
        applier.applyAndClear(this);
    }

    /** Collects effects by type; each type runs its own effect if applied, then its after-steps. */
    private static final class Applier implements InsideBlockEffectApplier {
        private final Map<InsideBlockEffectType, List<Consumer<Entity>>> after = new EnumMap<>(InsideBlockEffectType.class);
        private final java.util.Set<InsideBlockEffectType> applied = java.util.EnumSet.noneOf(InsideBlockEffectType.class);

        @Override
        public void apply(InsideBlockEffectType type) {
            applied.add(type);
        }

        @Override
        public void runAfter(InsideBlockEffectType type, Consumer<Entity> effect) {
            after.computeIfAbsent(type, _ -> new ArrayList<>()).add(effect);
        }

        void applyAndClear(Entity entity) {
            for (InsideBlockEffectType type : InsideBlockEffectType.values()) {
                if (applied.contains(type))
                    type.effect().accept(entity);
                for (Consumer<Entity> effect : after.getOrDefault(type, List.of()))
                    effect.accept(entity);
            }
            after.clear();
            applied.clear();
        }
    }

    // --- water and fire ---

    /** Water contact isn't tracked here: never in water. */
    public boolean isInWater() {
        return false;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level.isRainingAt(blockPosition());
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public boolean displayFireAnimation() {
        return isOnFire();
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks)
            setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public void lavaIgnite() {
        if (!fireImmune())
            igniteForSeconds(15.0F);
    }

    public void lavaHurt() {
        if (!fireImmune() && level instanceof ServerLevel server)
            hurtServer(server, damageSources().lava(), 4.0F);
    }

    /**
     * Does nothing here, whereas the game's entity resets its frozen ticks to zero.
     */
    public void clearFreeze() {
    }

    // --- damage ---

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /** Hurts on the server; on a client level nothing happens. */
    public final boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only removal counts here, whereas the game's entity is also invulnerable to fire damage
        // when fire immune, to fall damage when its type is immune to it, and to most damage while
        // marked invulnerable.
        return isRemoved();
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // A fixed 64-block radius here, whereas the game's entity scales the radius with its box
        // size and the client's view scale.
        return distance < 64.0 * 64.0;
    }

    // --- drops ---

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float offsetY) {
        if (stack.isEmpty())
            return null;
        ItemEntity entity = new ItemEntity(level, getX(), getY() + offsetY, getZ(), stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
        return entity;
    }

    // --- removal ---

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Marks the entity removed, lets its riders off and tells it through {@link #onRemoval}. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null)
            removalReason = reason;
        if (removalReason.shouldDestroy())
            stopRiding();
        for (Entity passenger : List.copyOf(passengers))
            passenger.stopRiding();
        // The level is not told here, whereas the game's entity also tells its level to drop it
        // before onRemoval runs.
        onRemoval(reason);
    }

    public void onRemoval(RemovalReason reason) {
    }

    public void onClientRemoval() {
    }

    // --- passengers ---

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null)
            root = root.vehicle;
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (int index = passengers.size() - 1; index >= 0; index--)
            passengers.get(index).stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected void positionRider(Entity passenger, MoveFunction movement) {
        movement.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // --- players ---

    /** Called on the server for each entity a player touches. */
    public void playerTouch(Player player) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    // --- saving ---

    public void saveWithoutId(ValueOutput output) {
        // These keys are not the game's, which stores the position, motion and rotation as lists
        // under Pos, Motion and Rotation and the UUID as an int array, so saves from one are not
        // read the same by the other.
        output.putDouble("x", getX());
        output.putDouble("y", getY());
        output.putDouble("z", getZ());
        output.putDouble("motion_x", deltaMovement.x);
        output.putDouble("motion_y", deltaMovement.y);
        output.putDouble("motion_z", deltaMovement.z);
        output.putFloat("yaw", yRot);
        output.putFloat("pitch", xRot);
        output.putDouble("FallDistance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putString("UUID", uuid.toString());
        addAdditionalSaveData(output);
    }

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
