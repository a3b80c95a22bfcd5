/*
 * This plug block takes in LFTR coolant from the fluid network through its front face and stores
 * it. Its filter fluid must carry the FT_LFTRCoolant trait. Once the contents get hot enough it
 * latches into a molten state. From then on it offers its tank downward to the network, and it
 * pours 1000 mB at a time as a fluoride fluid block into an empty, replaceable space below,
 * carrying the radiation from above with it. The molten flag and filter are saved and synced to
 * clients as sync unit 1.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.network.FFNetwork;
import com.cytavo.blockentity.network.FFProvider;
import com.cytavo.blockentity.network.FFReceiver;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.lftr.MSRPlugBlock;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class MSRPlugBlockEntity extends MSRBlockEntity implements FFReceiver, FFProvider {
	/**
	 * Set to true only in tickServer, and otherwise changed only by load or sync.
	 */
	private volatile boolean molten;
	private Fluid inputType = CursedFluids.fluoride();
	/**
	 * Wraps the same tank, with coolant as the filter.
	 */
	private final Storage<FluidVariant> nativeStore = CursedTaggedFluidCapabilities.create(tank, true, false, MSRPlugBlockEntity::coolant);

	public MSRPlugBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.MSR_PLUG.get(), position, state, 10_000, TaggedFluidTank.FillMode.LFTR);
	}
	public static boolean coolant(Fluid fluid) { return NTMFluidProperties.hasTrait(fluid, FT_LFTRCoolant.class); }
	public boolean molten() { return molten; }
	public Fluid inputType() { return inputType; }
	public Direction direction() { return getBlockState().getValue(MSRPlugBlock.FACING); }
	public Storage<FluidVariant> nativeStore() { return nativeStore; }
	/**
	 * Throws for a non-coolant fluid, so the filter always holds coolant. Setting the current
	 * filter again has no effect.
	 */
	public void inputType(Fluid replacement) {
		if (!coolant(replacement)) throw new IllegalArgumentException("LFTR plug filter requires LFTR coolant");
		if (inputType == replacement) return;
		inputType = replacement;
		markChanged();
		syncUnitsChanged(-1,2L);
		networkPackNTTracking();
	}

	@Override public void tickServer() {
		sendFluids();
		// The subscription goes through the front neighbour and is limited to the filter fluid.
		FFNetwork.subscribe((ServerLevel)level,this,worldPosition.relative(direction()),direction(),inputType);
		TaggedFluidStack stack = tank.contents();
		if (!stack.isEmpty()) {
			// The threshold falls as the base temperature rises. For example, a base of 1000 gives
			// molten once heat exceeds 3000.
			if (!molten && LftrFluidData.heat(stack.data()) > 4000 - baseTemperature(stack)) {
				molten = true;
				markChanged();
				syncUnitsChanged(-1,2L);
			}
			if (molten) {
				// Offered to the network through DOWN, which canConnectFF allows alongside the
				// front.
				FFNetwork.provide((ServerLevel)level,this,tank,worldPosition.below(),Direction.DOWN);
				BlockPos below = worldPosition.below();
				BlockState state = ChunkUtil.blockStateIfLoaded(level,below);
				// A pour needs a loaded, replaceable block below with no fluid, at least 1000 mB
				// in the tank, and a setBlock that succeeds. The tank is drained only after the
				// block has been placed.
				if (state != null && state.canBeReplaced() && state.getFluidState().isEmpty() && tank.contents().amount() >= 1000
					&& level.setBlock(below,CursedBlocks.FLUORIDE_FLUID.get().defaultBlockState(),3)) {
					tank.drain(1000,true);
					level.playSound(null,worldPosition,SoundEvents.GENERIC_SPLASH,SoundSource.BLOCKS,3,0.5f);
					// The radiation value at the block above is added to the new fluid block
					// below.
					double radiation = RadiationSystemNT.getRadForCoord((ServerLevel)level,worldPosition.above());
					RadiationSystemNT.incrementRad((ServerLevel)level,below,radiation,radiation);
				}
			}
		}
		networkPackNTTracking();
	}
	@Override public boolean canConnectFF(@Nullable Direction side) { return side == null || side == direction() || side == Direction.DOWN; }
	/**
	 * Any coolant is accepted into the tank, whatever the filter.
	 */
	@Override public @Nullable TaggedFluidTank receiving(TaggedFluidStack offered) { return coolant(offered.fluid()) ? tank : null; }
	@Override public @Nullable TaggedFluidTank sending(Fluid fluid) { return null; }

	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("molten",molten);
		output.putString("filter", BuiltInRegistries.FLUID.getKey(inputType).toString());
	}
	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		molten = input.getBooleanOr("molten", false);
		// A missing key falls back to fluoride. An unknown identifier throws through orElseThrow,
		// and a known fluid that is not coolant throws on the next line.
		inputType = BuiltInRegistries.FLUID.getOptional(Identifier.parse(input.getStringOr("filter", BuiltInRegistries.FLUID.getKey(CursedFluids.fluoride()).toString()))).orElseThrow();
		if (!coolant(inputType)) throw new IllegalArgumentException("Invalid saved LFTR coolant");
	}
	@Override public long syncUnitMask() { return super.syncUnitMask() | 2L; }
	@Override public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit == 1) {
			output.writeBoolean(molten);
			output.writeInt(BuiltInRegistries.FLUID.getId(inputType));
		} else super.writeSyncUnit(unit,output);
	}
	@Override public void readSyncUnit(int unit, ByteBuf input) {
		if (unit == 1) {
			molten = input.readBoolean();
			// Read in the same order writeSyncUnit writes: the molten flag, then the fluid's
			// numeric registry id.
			inputType = BuiltInRegistries.FLUID.byId(input.readInt());
			if (!coolant(inputType)) throw new IllegalArgumentException("Invalid LFTR coolant sync");
		} else super.readSyncUnit(unit,input);
	}
}
