/*
 * Simulates an elevator cabin that hangs under a pulley block entity, rides along a shaft, carries
 * entities, and stores its setup in an eight-slot inventory: a chip in slot 0, surface styles in
 * slots 1 to 6, and a radio in slot 7. On the server, tick settles the starting floor once and
 * mirrors changed slots. It runs the controller, steers toward the pulley, clips motion against
 * the world and the counterweight, moves riders and drives neighbouring floor doors. Results reach
 * clients through synced entity data, where the client tick rebuilds an ElevatorView snapshot. The
 * itemsDirty and stateDirty flags defer slot mirroring and the full state payload to the next
 * publish.
 */
package com.cytavo.entity.logic;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.ContractLink;
import com.hbm.interfaces.ToolType;
import com.hbm.platform.Platform;
import com.hbm.sound.SoundHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.blockentity.machine.elevator.ElevatorCabinData;
import com.cytavo.blockentity.machine.elevator.ElevatorCollision;
import com.cytavo.blockentity.machine.elevator.ElevatorController;
import com.cytavo.blockentity.machine.elevator.ElevatorControllerStorage;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorLinks;
import com.cytavo.blockentity.machine.elevator.ElevatorMotion;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyIndex;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.blockentity.machine.elevator.ElevatorStyle;
import com.cytavo.blockentity.machine.elevator.ElevatorView;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.elevator.ElevatorLightBlock;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.inventory.container.ElevatorCabinMenu;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.ElevatorChipItem;
import com.cytavo.items.machine.ElevatorRadioItem;
import com.cytavo.items.machine.ElevatorStyleItem;
import com.cytavo.packet.ElevatorButtonFeedbackPayload;
import com.cytavo.packet.ElevatorStatePayload;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ElevatorCabinEntity extends Entity implements Container, MenuProvider, ElevatorController.World {
	/**
	 * Client code must replace this hook before any cabin ticks on the client; the default throws
	 * IllegalStateException.
	 */
	public static Consumer<ElevatorCabinEntity> CLIENT_TICK = entity -> {
		throw new IllegalStateException("Elevator client effects are not installed");
	};
	/**
	 * Called from onClientRemoval; like CLIENT_TICK, it throws unless the client replaces it.
	 */
	public static Consumer<ElevatorCabinEntity> CLIENT_REMOVED = entity -> {
		throw new IllegalStateException("Elevator client retirement is not installed");
	};
	/**
	 * Position of the bound pulley, empty while the cabin has none; tick clears it when no pulley
	 * can be found.
	 */
	private static final EntityDataAccessor<Optional<BlockPos>> PULLEY =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
	/**
	 * Inner and outer door openness, copied from the controller by publish and
	 * readAdditionalSaveData.
	 */
	private static final EntityDataAccessor<Float> INNER =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> OUTER =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> FLOOR =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> ARROW =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
	/**
	 * Music track chosen by the radio in slot 7; -1 means silent, and it is reset to -1 whenever
	 * the controller is not running.
	 */
	private static final EntityDataAccessor<Integer> MUSIC =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
	/**
	 * Label shown for the current floor: a custom entry from displays, the floor number, or "Er"
	 * when the pulley has no counterweight.
	 */
	private static final EntityDataAccessor<String> DISPLAY =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.STRING);
	/**
	 * Bit mask over sides 0 to 3; a bit is set when ElevatorLinks finds an exterior door on that
	 * side.
	 */
	private static final EntityDataAccessor<Integer> EXTERIOR =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> POWER =
			SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * One synced stack per slot, so getItem on the client returns the mirrored contents; the count
	 * of 8 matches inventory, getContainerSize and every slot loop.
	 */
	private static final List<EntityDataAccessor<ItemStack>> ITEMS = IntStream.range(0, 8)
			.mapToObj(index -> SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.ITEM_STACK))
			.toList();
	/**
	 * Server copy of the slots; the client reads ITEMS instead, and setItem writes both there.
	 */
	private final NonNullList<ItemStack> inventory = NonNullList.withSize(8, ItemStack.EMPTY);
    /**
     * Starts with the S6 chip; updateItems switches controller.chip when a different chip is
     * placed in slot 0.
     */
    public final ElevatorController controller = new ElevatorController(ElevatorController.Chip.S6);
	/**
	 * Custom floor labels keyed by floor; a floor without an entry shows its number.
	 */
	private final HashMap<Integer, String> displays = new HashMap<>();
	/**
	 * Button key from key() mapped to ticks since the press; tick ages each entry and drops it
	 * once its age passes 4.
	 */
	private final HashMap<Long, Integer> presses = new HashMap<>();
	/**
	 * Each rider's offset from the cabin origin, rotated by the cabin yaw at boarding time, keyed
	 * by the rider's UUID.
	 */
	private final HashMap<UUID, Vec3> passengerOffsets = new HashMap<>();
	/**
	 * Replaced as a whole by refreshView and never changed in place; volatile means another thread
	 * reading it sees the newest instance.
	 */
	private volatile ElevatorView view = ElevatorView.EMPTY;
	/**
	 * Client copies of the button list and requested floors, set by applyState and fed into each
	 * new view.
	 */
	private List<ElevatorButton> clientButtons = List.of();
	private Set<Integer> clientRequested = Set.of();
	/**
	 * Raised by buttonsChanged and written through applyState on clients, so a holder of an older
	 * value can see that the configuration changed.
	 */
	private volatile long configurationRevision;
	public long collisionKey = Long.MIN_VALUE;
	public List<AABB> collisionParts = List.of();
	public @Nullable SoundHandle radioLoop;
	private ContractLink<ElevatorPulleyBlockEntity> link = new ContractLink<>(ElevatorLinks::pulley);
	/**
	 * Chip currently in slot 0, or null. The controller only ticks and accepts presses while this
	 * is non-null.
	 */
	private ElevatorController.@Nullable Chip installedChip;
	/**
	 * Where this cabin last placed or requested its light block; null while unpowered.
	 */
	private @Nullable BlockPos light;
	/**
	 * Set by setChanged; the next tick or synchronize mirrors the slots and re-checks the chip.
	 */
	private boolean itemsDirty = true;
	/**
	 * When set, the next publish sends the full ElevatorStatePayload (buttons, displays, requests)
	 * and clears it.
	 */
	private boolean stateDirty = true;
	/**
	 * False only until the first server tick of a newly created cabin; loading sets it so the
	 * saved floor is kept.
	 */
	private boolean initialized;

	public ElevatorCabinEntity(EntityType<? extends ElevatorCabinEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(PULLEY, Optional.empty());
		builder.define(INNER, 0f);
		builder.define(OUTER, 0f);
		builder.define(FLOOR, 1);
		builder.define(ARROW, 1);
		builder.define(MUSIC, -1);
		builder.define(POWER, false);
		builder.define(DISPLAY, "1");
		builder.define(EXTERIOR, 0);
		for (EntityDataAccessor<ItemStack> item : ITEMS)
			builder.define(item, ItemStack.EMPTY);
	}
	@Override
	public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
		super.onSyncedDataUpdated(values);
		if (level().isClientSide())
			refreshView();
	}

	/**
	 * A 3 by 3 footprint centred on the origin, reaching 0.25 below it and 2.5 above it.
	 */
	@Override protected AABB makeBoundingBox(Vec3 position) {
		return new AABB(
				position.x-1.5,position.y-0.25,position.z-1.5,
				position.x+1.5,position.y+2.5,position.z+1.5
		);
	}
	/**
	 * Same footprint as the entity box but starting 0.1875 below the origin; used for reach checks
	 * and for testing that the swept volume is loaded.
	 */
	public AABB bodyBounds() {
		return new AABB(
				getX()-1.5,getY()-0.1875,getZ()-1.5,
				getX()+1.5,getY()+2.5,getZ()+1.5
		);
	}
	@Override
	public void move(MoverType type, Vec3 motion) {
		setBoundingBox(new AABB(
				getX()-0.9375,getY()-0.1875,getZ()-0.9375,
				getX()+0.9375,getY(),getZ()+0.9375
		));
		try {
			super.move(type, motion);
		} finally {
			setBoundingBox(makeBoundingBox());
		}
	}
	@Override
	protected InterpolationHandler createInterpolationHandler() {
		return LinearInterpolationHandler.create(this);
	}
    /**
     * Players can target the cabin with clicks, but other entities are not blocked by its box.
     */
    @Override public boolean isPickable() { return true; }
    @Override public boolean canBeCollidedWith(@Nullable Entity other) { return false; }
	/**
	 * Cabins and counterweights never push one another through vanilla collision.
	 */
	@Override public boolean canCollideWith(Entity other) {
		return !(other instanceof ElevatorCabinEntity) && !(other instanceof ElevatorWeightEntity) &&
				super.canCollideWith(other);
	}
    /**
     * Rejects all damage, so the cabin is only removed through discard, crash or the hand drill.
     */
    @Override public boolean hurtServer(ServerLevel server,DamageSource source,float amount) { return false; }

	public @Nullable BlockPos pulleyPosition() { return entityData.get(PULLEY).orElse(null); }
	public float innerDoor() { return entityData.get(INNER); }
	public float outerDoor() { return entityData.get(OUTER); }
	public int arrow() { return entityData.get(ARROW); }
	public int music() { return entityData.get(MUSIC); }
	public boolean hasPower() { return entityData.get(POWER); }
	public String displayFloor() { return entityData.get(DISPLAY); }
	public ElevatorView view() { return view; }
	public long configurationRevision() { return configurationRevision; }
	/**
	 * Client reads the synced view, server reads the controller's list.
	 */
	public List<ElevatorButton> buttons() { return level().isClientSide() ? view.buttons() : controller.buttons; }
	public @Nullable ElevatorStyle style(int index) {
		return level().isClientSide() ? view.style(index) : inventoryStyle(index);
	}
	/**
	 * Style index n lives in slot n+1 because slot 0 holds the chip: index 0 is the floor, 1 the
	 * ceiling, and 2 to 5 are walls in slots 3 to 6.
	 */
	private @Nullable ElevatorStyle inventoryStyle(int index) {
		Item item = getItem(index+1).getItem();
		return item instanceof ElevatorStyleItem style ? style.style() : null;
	}

	/**
	 * Tests bit side of the mask; for example, a mask of 5 (binary 101) reports doors on sides 0
	 * and 2.
	 */
	public boolean hasExteriorDoor(int side) { return (entityData.get(EXTERIOR) & (1 << side)) != 0; }
	/**
	 * Kind ordinal in the upper 32 bits and, only for floor buttons, the floor as an unsigned
	 * value in the lower 32. Example: a floor button whose kind ordinal is 1 and floor is 3 gives
	 * 0x100000003. Non-floor buttons of one kind share a key.
	 */
	private static long key(ElevatorButton button) {
		return ((long)button.kind().ordinal() << 32)
				| (button.kind() == ElevatorButton.Kind.FLOOR ? Integer.toUnsignedLong(button.floor()) : 0L);
	}
	/**
	 * On the server a button counts as enabled only if it is a floor button whose floor is in the
	 * controller's request set.
	 */
	public boolean buttonEnabled(ElevatorButton button) {
		return level().isClientSide()
				? view.buttonEnabled(button)
				: button.kind() == ElevatorButton.Kind.FLOOR
				&& controller.requests.contains(button.floor());
	}
	/**
	 * Returns -1 when the button was not pressed within the last few ticks.
	 */
	public int pressedTicks(ElevatorButton button) {
		return level().isClientSide() ? view.pressedTicks(button) : presses.getOrDefault(key(button), -1);
	}
	/**
	 * Builds the same key as key() and restarts its age at 0; the client also rebuilds the view so
	 * the highlight shows at once.
	 */
	public void feedback(ElevatorButton.Kind kind, int floor) {
		presses.put(((long)kind.ordinal() << 32)
				| (kind == ElevatorButton.Kind.FLOOR ? Integer.toUnsignedLong(floor) : 0L), 0);
		if (level().isClientSide()) refreshView();
	}
	/**
	 * Styles come from inventoryStyle, which on the client reads the mirrored ITEMS stacks through
	 * getItem.
	 */
	private void refreshView() {
		view = new ElevatorView(
				entityData.get(INNER), entityData.get(OUTER), entityData.get(ARROW),
				entityData.get(DISPLAY), entityData.get(MUSIC), entityData.get(POWER), pulleyPosition(),
				entityData.get(EXTERIOR), inventoryStyle(0), inventoryStyle(1),
				inventoryStyle(2), inventoryStyle(3), inventoryStyle(4), inventoryStyle(5),
				clientButtons, clientRequested, presses
		);
	}
	/**
	 * Recomputed from the world every server tick, both before and after moving, because the
	 * cabin's position decides which doors it faces.
	 */
	private void refreshExterior() {
		int mask = 0;
		for (int side = 0; side < 4; side++)
			if (ElevatorLinks.exterior(level(), position(), getYRot(), side) != null)
				mask |= 1 << side;
		entityData.set(EXTERIOR, mask);
	}

	/**
	 * The pulley's bind must accept this cabin first. PULLEY and the link are rewritten only when
	 * the position differs, so repeated calls each tick leave the synced value unchanged.
	 */
	public boolean attach(ElevatorPulleyBlockEntity pulley) {
		if (!pulley.bind(this)) return false;
		if (!pulley.getBlockPos().equals(pulleyPosition())) {
			entityData.set(PULLEY, Optional.of(pulley.getBlockPos()));
			link.refresh(level(), pulley.getBlockPos());
		}
		return true;
	}
	@Override
	public void tick() {
		super.tick();
		// Runs on both sides so press highlights fade after about 4 ticks.
		presses.replaceAll((button, age) -> age + 1);
		presses.entrySet().removeIf(entry -> entry.getValue() > 4);
		if (level().isClientSide()) {
			// xo, yo and zo hold last tick's position, so riders are carried locally by the
			// distance the interpolated cabin moved.
			Vec3 before = new Vec3(xo, yo, zo);
			refreshView();
			ElevatorCollision.carryLocal(this, before, position().subtract(before));
			CLIENT_TICK.accept(this);
			return;
		}
		if (!initialized) {
			// Probes half a block above the origin so a cabin resting on a floor level matches
			// that floor; both current and parking floor start there.
			OptionalInt floor = floorAt(getY() + 0.5);
			if (floor.isPresent()) controller.floor = controller.parkFloor = floor.getAsInt();
			initialized = true;
		}
		if (itemsDirty) updateItems();
		controller.passiveTick();
		refreshExterior();
		BlockPos position = pulleyPosition();
		// A known pulley in an unloaded chunk freezes the cabin and reports it unpowered until the
		// chunk returns.
		if (position != null && ChunkUtil.chunkIfLoaded(level(), position) == null) {
			setDeltaMovement(Vec3.ZERO);
			publish(false);
			updateLight(false);
			return;
		}
		ElevatorPulleyBlockEntity pulley = position == null ? null :
				link.get(level(), position);
		// With no usable link, a pulley found above the cabin is adopted if it accepts the
		// binding.
		if (pulley == null) {
			ElevatorPulleyBlockEntity found = ElevatorLinks.above(level(), blockPosition());
			if (found != null && attach(found)) pulley = found;
		}
		boolean powered = pulley != null && pulley.hasPower();
		Vec3 motion = getDeltaMovement();
		// Near a buffer, the existing vertical speed is reshaped by
		// ElevatorMotion.bufferedVelocity; this value survives only on the no-pulley path, since
		// the pulley path rebuilds motion.
		OptionalDouble buffer = bufferHeight();
		if (buffer.isPresent())
			motion = motion.with(Direction.Axis.Y, ElevatorMotion.bufferedVelocity(motion.y, getY(), buffer.getAsDouble()));
		if (pulley != null) {
			if (!attach(pulley)) {
				setDeltaMovement(Vec3.ZERO);
				publish(false);
				updateLight(false);
				return;
			}
			// The cabin counts as guided when any horizontal neighbour at mid-height is a shaft
			// block.
			boolean guided = false;
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				BlockState state = ChunkUtil.blockStateIfLoaded(level(),
						BlockPos.containing(getX(),getY()+0.5,getZ()).relative(direction));
				if (state != null && state.getBlock() instanceof ElevatorShaftBlock) {
					guided = true;
					break;
				}
			}
			// Guided cabins close the whole gap to the pulley's centre in one tick; free cabins
			// close 1/20 of it. Example: a 0.4 block offset moves 0.02 per tick while unguided.
			double divisor = guided ? 1 : 20;
			motion = new Vec3((pulley.getBlockPos().getX()+0.5-getX())/divisor,0,(pulley.getBlockPos().getZ()+0.5-getZ())/divisor);
			// Vertical motion stays zero unless there is power, a counterweight and an installed
			// chip; only then does the controller run and set the speed.
			if (powered && pulley.counterweight() != null && installedChip != null) {
				controller.tick(getY(), this);
				motion = motion.with(Direction.Axis.Y, controller.verticalMotion);
			} else
				entityData.set(MUSIC, -1);
		} else {
			// Without a pulley the cabin loses its binding and falls, gaining 0.0245 downward
			// speed per tick unless a buffer is below.
			entityData.set(PULLEY, Optional.empty());
			if (buffer.isEmpty()) motion = motion.add(0,-0.0245,0);
		}
		// Never moves into a volume that is not fully loaded; it stops and waits instead.
		if (!ElevatorLinks.loaded(level(), bodyBounds().expandTowards(motion))) {
			setDeltaMovement(Vec3.ZERO);
			publish(false);
			updateLight(false);
			return;
		}
		ElevatorWeightEntity weight = pulley == null ? null : pulley.counterweight();
		Vec3 allowed = ElevatorCollision.sweep(this,motion);
		if (weight != null) {
			// The counterweight moves opposite to the cabin, so the cabin's vertical step is
			// shortened to what the weight can travel. Example: cabin allowed -0.3, weight clipped
			// to +0.1, result -0.1. An unloaded path for the weight stops vertical motion
			// entirely.
			Vec3 other = new Vec3(0,-allowed.y,0);
			if (!ElevatorLinks.loaded(level(), weight.getBoundingBox().expandTowards(other))) allowed = allowed.with(Direction.Axis.Y, 0);
			else {
				double clipped = Entity.collideBoundingBox(
						weight,
						other,
						weight.getBoundingBox(),
						level(),
						level().getEntityCollisions(
								weight,
								weight.getBoundingBox().expandTowards(other)
						)
				).y;
				allowed = allowed.with(Direction.Axis.Y, Math.copySign(Math.min(Math.abs(allowed.y), Math.abs(clipped)), allowed.y));
			}
		}
		Vec3 before = position();
		setDeltaMovement(allowed);
		move(MoverType.SELF, allowed);
		// Measured after moving because move can stop short of allowed; the weight and riders
		// follow this real distance.
		Vec3 actual = position().subtract(before);
		if (weight != null) {
			weight.setDeltaMovement(0, -actual.y, 0);
			weight.move(MoverType.SELF, new Vec3(0,-actual.y,0));
		}
		ElevatorCollision.carry(this, before, actual);
		refreshExterior();
		// Hitting something, or being clipped, at more than 0.75 blocks per tick with no buffer
		// below destroys the cabin in an explosion.
		if ((horizontalCollision || verticalCollision || !allowed.equals(motion)) && motion.length() > 0.75 && buffer.isEmpty()) {
			crash();
			return;
		}
		// Only a floor block entity located exactly at the neighbouring position follows the
		// cabin's outer door.
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos at = BlockPos.containing(getX(), getY()+0.5, getZ()).relative(direction);
			ElevatorFloorBlockEntity floor = ElevatorLinks.floor(level(), at);
			if (floor != null && floor.getBlockPos().equals(at))
				floor.followCabin(this,controller.outerDoor);
		}
		publish(powered);
		updateLight(powered);
	}
	private OptionalDouble bufferHeight() {
		// Scans the 3 by 3 columns under the cabin, from half a block below down four more blocks,
		// for any multiblock part whose core is a buffer.
		for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int offset = 0; offset >= -4; offset--) {
			BlockPos pos = BlockPos.containing(getX()+x,getY()-0.5+offset,getZ()+z);
			BlockState state = ChunkUtil.blockStateIfLoaded(level(), pos);
			if (state == null) continue;
			BlockPos core = MultiblockSurface.coreOfAny(level(), pos, state);
			if (core != null && ChunkUtil.blockEntityIfLoaded(level(), core) instanceof ElevatorBufferBlockEntity)
				return OptionalDouble.of(core.getY()+3);
		}
		return OptionalDouble.empty();
	}
	private void updateItems() {
		for (int index = 0; index < 8; index++)
			entityData.set(ITEMS.get(index), inventory.get(index).copy());
		// Emptying slot 0 only clears installedChip; controller.chip keeps the last chip.
		ElevatorController.Chip next = getItem(0).getItem() instanceof ElevatorChipItem chip ? chip.chip() : null;
		if (next != installedChip) {
			installedChip = next;
			if (next != null) {
				controller.chip = next;
				// A new chip restarts every controller timer and maps the current door positions
				// to that chip's level scale, so a chip swapped mid-cycle continues from the same
				// door position. shouldOpen stays true only for a SKYLIFT chip with the door
				// already open.
				controller.moveCooldown = controller.closeTimer = controller.cooldown = controller.pingpongTimer =
						controller.doorOpenTimer = controller.bellTimer = 0;
				controller.dinged = controller.closing = false;
				controller.shouldOpen = controller.doorOpen && next == ElevatorController.Chip.SKYLIFT;
				controller.innerLevel = next == ElevatorController.Chip.S6
						? ElevatorMotion.s6Level(controller.innerDoor)
						: ElevatorMotion.symmetricLevel(controller.innerDoor);
				controller.outerLevel = next == ElevatorController.Chip.S6
						? ElevatorMotion.s6Level(controller.outerDoor)
						: ElevatorMotion.symmetricLevel(controller.outerDoor);
			}
		}
		itemsDirty = false;
		// New slot contents also change what the full state payload carries.
		stateDirty = true;
	}
	private void publish(boolean powered) {
		entityData.set(INNER, controller.innerDoor);
		entityData.set(OUTER, controller.outerDoor);
		entityData.set(FLOOR, controller.floor);
		entityData.set(ARROW, controller.arrow);
		entityData.set(POWER, powered);
		BlockPos position = pulleyPosition();
		ElevatorPulleyBlockEntity pulley = position == null ? null :
				link.get(level(), position);
		// "Er" needs a linked pulley that lacks a counterweight; an unlinked cabin shows its floor
		// label.
		entityData.set(DISPLAY, pulley != null && pulley.counterweight() == null ? "Er"
				: displays.getOrDefault(controller.floor, Integer.toString(controller.floor)));
		if (stateDirty) {
			ElevatorStatePayload.send(this);
			stateDirty = false;
		}
	}
	/**
	 * Publishes at once instead of waiting for the next tick, so presses and configuration edits
	 * reach clients immediately.
	 */
	public void synchronize() {
		if (level().isClientSide()) {
			refreshView();
			return;
		}
		if (itemsDirty) updateItems();
		refreshExterior();
		BlockPos position = pulleyPosition();
		ElevatorPulleyBlockEntity pulley = position == null ? null :
				link.get(level(), position);
		publish(pulley != null && pulley.hasPower());
	}
	private void updateLight(boolean powered) {
		// While powered, the light sits 1.5 above the origin; when power is lost or the cabin
		// moves to another block, the old light is retired first.
		BlockPos next = powered
				? BlockPos.containing(getX(),getY()+1.5,getZ())
				: null;
		if (Objects.equals(next, light)) return;
		if (light != null) ElevatorLightBlock.retire(
				(ServerLevel)level(), light, this);
		light = next;
		if (next != null) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level(), next);
			// The light is only placed into air or over an existing light block, but light records
			// the position even when placement is skipped.
			if (state != null && (state.isAir() || state.is(CursedBlocks.ELEVATOR_LIGHT.get())))
				level().setBlock(next, CursedBlocks.ELEVATOR_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
		}
	}
	@Override
	public OptionalInt floorAt(double y) {
		return ElevatorLinks.floorAt(level(), BlockPos.containing(getX(), y, getZ()));
	}
	@Override
	public OptionalDouble destinationHeight(int floor) {
		BlockPos owner = pulleyPosition();
		return owner == null ? OptionalDouble.empty()
				: ElevatorPulleyIndex.destination((ServerLevel)level(), blockPosition(), owner, floor);
	}
	@Override public void sound(ElevatorController.Cue cue,float volume,float pitch) {
		SoundEvent event = switch (cue) {
			case S6_BEEP -> CursedSounds.S6_BEEP.get();
			case S6_BELL -> CursedSounds.S6_BELL.get();
			case ELECTRONIC_PING -> CursedSounds.ELECTRONIC_PING.get();
			case SKYLIFT_ARRIVE -> CursedSounds.SKYLIFT_ARRIVE.get();
		};
		level().playSound(null,getX(),getY(),getZ(),event,SoundSource.BLOCKS,volume,pitch);
	}
	/**
	 * The radio data picks a track for the travel direction; no radio, or a radio without data,
	 * gives the silent track.
	 */
	@Override public void music(int direction) {
		ItemStack radio = getItem(7);
		ElevatorRadioData data = radio.getItem() instanceof ElevatorRadioItem
				? radio.getOrDefault(CursedDataComponents.RADIO.get(), ElevatorRadioData.SILENT)
				: ElevatorRadioData.SILENT;
		entityData.set(MUSIC, data.forDirection(direction));
	}
	/**
	 * Called by the controller when its request set changes, so the next publish sends the full
	 * state.
	 */
	@Override public void requestsChanged() { stateDirty = true; }
	public boolean press(int index,@Nullable Player player) {
		// A null player skips the spectator and reach checks. Feedback is recorded and sent even
		// without a chip, but the controller only acts when one is installed.
		if (index < 0 || index >= buttons().size() || player != null && (player.isSpectator() || !near(player)))
			return false;
		ElevatorButton button = buttons().get(index);
		feedback(button.kind(), button.floor());
		ElevatorButtonFeedbackPayload.send(this, button);
		if (installedChip != null)
			controller.press(button.kind(), button.floor(), getY(), this);
		stateDirty = true;
		synchronize();
		return true;
	}
	/**
	 * Synthesizes a floor button labelled with the floor number; unlike press, it has no index or
	 * reach check.
	 */
	public void call(int floor) {
		feedback(ElevatorButton.Kind.FLOOR, floor);
		ElevatorButtonFeedbackPayload.send(this,
				new ElevatorButton(ElevatorButton.Kind.FLOOR, floor, Integer.toString(floor), 0, 3));
		if (installedChip != null) controller.press(ElevatorButton.Kind.FLOOR, floor, getY(), this);
		stateDirty = true;
		synchronize();
	}
	public boolean near(Player player) {
		return !isRemoved() && player.level() == level() &&
				player.isWithinEntityInteractionRange(bodyBounds(), 0);
	}
	@Override public InteractionResult interact(Player player,InteractionHand hand,Vec3 hit) {
		ToolType tool = ToolType.getType(player.getItemInHand(hand));
		// A screwdriver opens the slot menu on the server; on the client it only returns SUCCESS.
		if (tool == ToolType.SCREWDRIVER) {
			if (player instanceof ServerPlayer server && near(player)) server.openMenu(this);
			return InteractionResult.SUCCESS;
		}
		if (tool == ToolType.HAND_DRILL) {
			// A hand drill packs the configuration, including the slots, into a spawn item. It
			// clears the inventory first so the items travel only inside that item, then removes
			// the cabin.
			if (level() instanceof ServerLevel server && near(player)) {
				ItemStack item = new ItemStack(CursedItems.EV_SPAWN.get());
				item.set(CursedDataComponents.CABIN.get(), configuration());
				clearContent();
				spawnAtLocation(server, item);
				discard();
			}
			return InteractionResult.SUCCESS;
		}
		// Otherwise, a click on a button face presses it on the server; a miss passes the
		// interaction on.
		int button = ElevatorCollision.buttonAt(this,player);
		if (button >= 0) {
			if (!level().isClientSide()) press(button,player);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}
	private void crash() {
		// Slots are emptied before the cabin is discarded and before the explosion, then thrown
		// out with Gaussian velocities (standard deviation 0.5 per axis).
		ServerLevel server = (ServerLevel)level();
		ArrayList<ItemStack> drops = new ArrayList<>();
		for (int index = 0; index < 8; index++) {
			ItemStack stack = removeItemNoUpdate(index);
			if (!stack.isEmpty()) drops.add(stack);
		}
		discard();
		server.explode(null,getX(),getY(),getZ(),3,true,Level.ExplosionInteraction.BLOCK);
		for (ItemStack stack : drops) {
			ItemEntity dropped = spawnAtLocation(server, stack);
			if (dropped != null) dropped.setDeltaMovement(
					server.getRandom().nextGaussian()*0.5,
					server.getRandom().nextGaussian()*0.5,
					server.getRandom().nextGaussian()*0.5);
		}
	}
	@Override public void onClientRemoval() {
		super.onClientRemoval();
		CLIENT_REMOVED.accept(this);
	}
	@Override public void onRemoval(RemovalReason reason) {
		super.onRemoval(reason);
		// Releases the pulley link on every kind of removal.
		link.release();
	}
	@Override
	public void remove(RemovalReason reason) {
		super.remove(reason);
		if (level().isClientSide())
			return;
		if (light != null)
			ElevatorLightBlock.retire((ServerLevel)level(), light, this);
		// Only removals that destroy the cabin, not unloading, tell the pulley to forget this
		// cabin, looked up fresh by position.
		if (reason.shouldDestroy()) {
			BlockPos pos = pulleyPosition();
			if (pos != null) {
				ElevatorPulleyBlockEntity pulley = ElevatorLinks.pulley(level(),pos);
				if (pulley != null)
					pulley.releaseCabin(getUUID());
			}
		}
	}
	@Override protected boolean canAddPassenger(Entity passenger) { return true; }
	@Override protected void addPassenger(Entity passenger) {
		// The offset is stored rotated by the current yaw; positionRider rotates back by the
		// then-current yaw, so riders turn with the cabin.
		Vec3 offset = passenger.position().subtract(position()).yRot((float)Math.toRadians(getYRot()));
		super.addPassenger(passenger);
		passengerOffsets.put(passenger.getUUID(), offset);
	}
	@Override protected void removePassenger(Entity passenger) {
		super.removePassenger(passenger);
		passengerOffsets.remove(passenger.getUUID());
	}
	@Override protected void positionRider(Entity passenger, MoveFunction movement) {
		// Needs an offset entry for every rider; entries come from addPassenger or from the saved
		// rider_offsets.
		Vec3 offset = passengerOffsets.get(passenger.getUUID()).yRot((float)Math.toRadians(-getYRot()));
		movement.accept(passenger, getX()+offset.x, getY()+offset.y, getZ()+offset.z);
	}

	public ElevatorCabinData configuration() {
		// The button list comes from buttons(), so it is the controller's list on the server and
		// the synced copy on the client.
		return new ElevatorCabinData(ItemContainerContents.fromItems(inventory), buttons(), displays.entrySet().stream()
				.map(entry -> new ElevatorCabinData.FloorDisplay(entry.getKey(), entry.getValue())).toList());
	}
	public List<ElevatorCabinData.FloorDisplay> displayEntries() {
		return displays.entrySet().stream().map(entry ->
				new ElevatorCabinData.FloorDisplay(entry.getKey(), entry.getValue())).toList();
	}
	public String display(int floor) { return displays.getOrDefault(floor, Integer.toString(floor)); }
	/**
	 * Bumps the revision, marks state dirty and publishes at once.
	 */
	public void buttonsChanged() {
		configurationRevision++;
		stateDirty = true;
		synchronize();
	}
	public void configuration(ElevatorCabinData configuration) {
		// Every non-empty slot must pass canPlaceItem, else this throws; buttons and displays are
		// then replaced, not merged.
		configuration.inventory().copyInto(inventory);
		for (int index = 0; index < 8; index++)
			if (!inventory.get(index).isEmpty() && !canPlaceItem(index, inventory.get(index)))
				throw new IllegalArgumentException("Invalid configured elevator slot "+index);
		controller.buttons.clear();
		controller.buttons.addAll(configuration.buttons());
		displays.clear();
		for (ElevatorCabinData.FloorDisplay entry : configuration.displays())
			displays.put(entry.floor(), entry.value());
		// Marks the slots dirty so the next tick mirrors them and re-checks the chip.
		setChanged();
	}
	public void applyState(
			List<ElevatorButton> buttons,
			List<ElevatorCabinData.FloorDisplay> displays,
			List<Integer> requested
	) {
		// Client side: stores the received state and rebuilds the view.
		clientButtons = List.copyOf(buttons);
		clientRequested = Set.copyOf(requested);
		this.displays.clear();
		for (ElevatorCabinData.FloorDisplay entry : displays)
			this.displays.put(entry.floor(), entry.value());
		refreshView();
	}
	public void applyState(
			long revision,
			List<ElevatorButton> buttons,
			List<ElevatorCabinData.FloorDisplay> displays,
			List<Integer> requested
	) {
		configurationRevision = revision;
		applyState(buttons, displays, requested);
	}
	public void display(int floor, String label) {
		// An empty label, or one equal to the floor number, removes the override, since display()
		// already falls back to the number.
		if (label.isEmpty() || label.equals(Integer.toString(floor)))
			displays.remove(floor);
		else
			displays.put(floor, label);
		buttonsChanged();
	}
	@Override public int getContainerSize() { return 8; }
	@Override public boolean isEmpty() {
		for (ItemStack stack : inventory)
			if (!stack.isEmpty()) return false;
		return true;
	}
	@Override public ItemStack getItem(int index) {
		// The client reads the synced copy, the server its own list.
		return level().isClientSide() ? entityData.get(ITEMS.get(index)) : inventory.get(index);
	}
	@Override public ItemStack removeItem(int index,int count) {
		ItemStack result = ContainerHelper.removeItem(inventory, index, count);
		if (!result.isEmpty()) setChanged();
		return result;
	}
	/**
	 * Does not mark anything dirty; crash relies on this while emptying slots just before
	 * discarding.
	 */
	public ItemStack removeItemNoUpdate(int index) { return ContainerHelper.takeItem(inventory, index); }
	@Override public void setItem(int index,ItemStack stack) {
		inventory.set(index, stack);
		setChanged();
		// On the client the synced copy is written too, so the view updates before the server
		// echoes it.
		if (level().isClientSide()) {
			entityData.set(ITEMS.get(index), stack.copy());
			refreshView();
		} else synchronize();
	}
	@Override public boolean canPlaceItem(int index,ItemStack stack) {
		// Slot 0 takes only chips and slot 7 only radios; slot 1 takes floor styles, slot 2
		// ceiling styles and slots 3 to 6 wall styles.
		if (!Platform.canFitInsideContainerItems(stack)) return false;
		if (index == 0) return stack.getItem() instanceof ElevatorChipItem;
		if (index == 7) return stack.getItem() instanceof ElevatorRadioItem;
		if (stack.getItem() instanceof ElevatorStyleItem style)
			return style.style().surface() == (index == 1
					? ElevatorStyle.Surface.FLOOR
					: index == 2 ? ElevatorStyle.Surface.CEILING : ElevatorStyle.Surface.WALL);
		return false;
	}
	@Override public void setChanged() { itemsDirty = stateDirty = true; }
	/**
	 * The menu stays open only while the player is within reach of the cabin.
	 */
	@Override public boolean stillValid(Player player) { return near(player); }
	@Override public void clearContent() {
		inventory.clear();
		setChanged();
	}
	@Override public Component getDisplayName() { return Component.translatable("item.cytavo.ev_spawn"); }
	@Override public AbstractContainerMenu createMenu(int id,Inventory inventory,Player player) {
		return new ElevatorCabinMenu(id, inventory, this);
	}
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.store("configuration", ElevatorCabinData.CODEC, configuration());
		output.putLong("configuration_revision", configurationRevision);
		ElevatorControllerStorage.save(output.child("controller"), controller);
		// Pulley position and link are saved separately, along with one id and offset pair per
		// rider.
		entityData.get(PULLEY).ifPresent(pos ->
				output.store("pulley", BlockPos.CODEC, pos));
		link.save(output, "pulley_connected");
		ValueOutput.ValueOutputList offsets = output.childrenList("rider_offsets");
		for (Map.Entry<UUID, Vec3> entry : passengerOffsets.entrySet()) {
			ValueOutput rider = offsets.addChild();
			rider.store("id", UUIDUtil.CODEC, entry.getKey());
			rider.store("offset", Vec3.CODEC, entry.getValue());
		}
	}
	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		configuration(input.read("configuration", ElevatorCabinData.CODEC).orElse(ElevatorCabinData.EMPTY));
		ElevatorControllerStorage.load(input.childOrEmpty("controller"), controller);
		// Set so the first tick after loading keeps the saved floor instead of probing the world.
		initialized = true;
		configurationRevision = input.getLongOr("configuration_revision", 0L);
		// Set from slot 0 directly, so the updateItems pass set off by configuration() sees no
		// chip change and keeps the loaded controller timers.
		installedChip = getItem(0).getItem() instanceof ElevatorChipItem chip ? chip.chip() : null;
		entityData.set(PULLEY, input.read("pulley", BlockPos.CODEC));
		// The old link is released before being replaced by a fresh one that loads its saved
		// state.
		link.release();
		link = new ContractLink<>(ElevatorLinks::pulley);
		link.load(input, "pulley_connected");
		passengerOffsets.clear();
		for (ValueInput rider : input.childrenListOrEmpty("rider_offsets"))
			passengerOffsets.put(
					rider.read("id", UUIDUtil.CODEC).orElseThrow(),
					rider.read("offset", Vec3.CODEC).orElseThrow()
			);
		// Synced fields are rebuilt right after loading so clients see correct doors, floor and
		// label before the first tick publishes.
		for (int index = 0; index < 8; index++)
			entityData.set(ITEMS.get(index), inventory.get(index).copy());
		entityData.set(INNER, controller.innerDoor);
		entityData.set(OUTER, controller.outerDoor);
		entityData.set(FLOOR, controller.floor);
		entityData.set(ARROW, controller.arrow);
		entityData.set(DISPLAY, displays.getOrDefault(
				controller.floor, Integer.toString(controller.floor)));
	}
}
