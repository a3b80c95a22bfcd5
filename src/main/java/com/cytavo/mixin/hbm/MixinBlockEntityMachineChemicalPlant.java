/*
 * Lets the chemical plant be wrecked and set burning by the firestorm system. firestorm$ignite
 * looks through the six tanks for flammable or combustible fluid. On a random roll it empties
 * every tank, sets the DESTROYED block state, records whether the plant keeps burning and sets off
 * an explosion. While DESTROYED, the module update in tickServer is replaced by a stalled module
 * and, if burning, by flames, entity ignition and fire spread. The burning flag is saved, loaded,
 * synced to clients as sync unit 6 and cleared by tryExtinguish.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.processing.ChemicalPlantBlockEntity;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.interfaces.Extinguishable;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CombustibleTrait;
import com.hbm.inventory.fluid.trait.FlammableTrait;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.modules.machine.ModuleMachineBase;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.GasFlameLayout;
import com.cytavo.blockentity.machine.Firestorm;
import com.cytavo.blockentity.machine.FirestormPlant;
import com.cytavo.blockentity.machine.WelderFire;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=ChemicalPlantBlockEntity.class,remap=false)
abstract class MixinBlockEntityMachineChemicalPlant extends MachineBlockEntity implements FirestormPlant {
    protected MixinBlockEntityMachineChemicalPlant(BlockEntityType<?> type, BlockPos pPos, BlockState pBlockState, int pSize) {
        super(type, pPos, pBlockState, pSize);
    }

    @Shadow @Final public FluidTankNTM[] inputTanks;
    @Shadow @Final public FluidTankNTM[] outputTanks;

    /**
     * Reads DESTROYED from the current block state, so the destroyed condition lives in the world
     * block rather than in a field of this class.
     */
    @Override
    public boolean firestorm$destroyed() {
        return getBlockState().getValue(Firestorm.DESTROYED);
    }
    /**
     * Set only in firestorm$ignite and cleared in tryExtinguish. It drives the flame effects each
     * tick while destroyed, and is persisted and synced as unit 6.
     */
    @Unique private boolean cytavo$onFire;
    @Override
    public boolean firestorm$burning() { return cytavo$onFire; }

    @Override
    public void firestorm$ignite() {
        // An already destroyed plant returns at once, so the tank wipe and explosion cannot repeat
        // while DESTROYED stays set.
        if (firestorm$destroyed()) return;
        ServerLevel svLevel = (ServerLevel) level;
        // Indices 0 to 2 read inputTanks and 3 to 5 read outputTanks[i-3], so each array needs at
        // least three tanks.
        for (int i = 0; i < 6; i++) {
            FluidTankNTM tank = i < 3 ? inputTanks[i] : outputTanks[i-3];
            Fluid type = tank.getTankType();
            int tankFill = tank.getFill();
            if (tankFill > 0 && (
                    NTMFluidProperties.hasTrait(type, FlammableTrait.class)
                    || NTMFluidProperties.hasTrait(type, CombustibleTrait.class)
            )) {
                // The chance per tank is 1 in range/5. A non-gaseous fuel rolls nextInt(40), so
                // about 1 in 40. A gaseous fuel rolls nextInt(3), since 15/5 is 3 in integer
                // division.
                var range = 200;
                if (NTMFluidProperties.hasTrait(type, FluidTraitSimple.FT_Gaseous.class))
                    range = 15;
                // Tanks are checked in order, and the first successful roll ends the method, so
                // later tanks are not rolled that call.
                if (svLevel.getRandom().nextInt(range/5) == 0) {
                    // Every tank is emptied, not just the one that triggered, so no fuel is left
                    // in the wreck.
                    for (FluidTankNTM inputTank:inputTanks)
                        inputTank.setFill(0);
                    for (FluidTankNTM outputTank:outputTanks)
                        outputTank.setFill(0);
                    // Only the triggering tank's fluid decides this. A fluid without the liquid
                    // trait still explodes but leaves no lasting fire.
                    cytavo$onFire = NTMFluidProperties.hasTrait(type, FluidTraitSimple.FT_Liquid.class);
                    // Flag 2 sends the new state to clients without a neighbour update. The same
                    // property is what firestorm$destroyed reads.
                    svLevel.setBlock(worldPosition,getBlockState().setValue(Firestorm.DESTROYED,true),2);
                    markChanged();
                    // Mask 1L<<6 marks sync unit 6, the burning flag, as changed. It must match
                    // the unit number handled in writeSyncUnit and readSyncUnit below.
                    syncUnitsChanged(-1,1L<<6);
                    syncToTracking();
                    // Power 5, centred on the block. ExplosionInteraction.NONE keeps the blast
                    // from breaking blocks.
                    svLevel.explode(null,(double)worldPosition.getX()+0.5,(double)worldPosition.getY()+0.5,(double)worldPosition.getZ()+0.5, 5.0F, Level.ExplosionInteraction.NONE);
                    return;
                }
            }
        }
    }

    /**
     * Wraps the module update inside tickServer. A healthy plant runs the original call unchanged,
     * and a destroyed one never processes.
     */
    @WrapOperation(method = "tickServer", at = @At(value = "INVOKE", target = "Lcom/hbm/modules/machine/ModuleMachineBase;update(DDZLnet/minecraft/world/item/ItemStack;)V"))
    private void cytavo$processing(ModuleMachineBase instance, double decay, double consumed, boolean preInserted, ItemStack currentBlueprint, Operation<Void> original) {
        if (firestorm$destroyed()) {
            // Clearing markDirty, didProcess and progress keeps the stalled module from reporting
            // work or showing partial progress.
            instance.markDirty = false;
            instance.didProcess = false;
            instance.hbm$syncSet$ModuleMachineBase$progress(0);
            if (cytavo$onFire) {
                ServerLevel svLevel = (ServerLevel) level;
                RandomSource rng = svLevel.getRandom();
                // Picks a random point inside the block, 0.5 to 1.5 up in y. One gas flame packet
                // drifting with Gaussian sideways speed goes to everyone within 150 blocks of that
                // point.
                double x = worldPosition.getX() + rng.nextDouble();
                double y = worldPosition.getY() + 0.5 + rng.nextDouble();
                double z = worldPosition.getZ() + rng.nextDouble();
                PacketWire.sendToAllAround(GasFlameLayout.encode(
                        x,y,z,
                        rng.nextGaussian()*0.2,0.1,rng.nextGaussian()*0.2,6.5f
                ),new TargetPoint(svLevel,x,y,z,150));
                // The box runs from 1.5 outside the block's x and z edges to 5 blocks above its
                // base. Every entity inside is set alight for 5 seconds on every burning tick.
                for (Entity ent : svLevel.getEntities(null, new AABB(
                        worldPosition.getX()-1.5,worldPosition.getY(),worldPosition.getZ()-1.5,
                        worldPosition.getX()+2.5,worldPosition.getY()+5,worldPosition.getZ()+2.5
                ))) {
                    ent.igniteForSeconds(5);
                }
                // On about one tick in three, WelderFire.spread is called with 4 as its last
                // argument.
                if (rng.nextInt(3) == 0)
                    WelderFire.spread(svLevel,worldPosition,4);
            }
        } else
            original.call(instance,decay,consumed,preInserted,currentBlueprint);
    }

    /**
     * Any agent works, since none of the arguments are examined. The plant stays destroyed and
     * only the burning stops.
     */
    public void tryExtinguish(Level world, BlockPos pos, Extinguishable.Agent agent) {
        if (!cytavo$onFire) return;
        cytavo$onFire = false;
        markChanged();
        syncUnitsChanged(-1,1L<<6);
        syncToTracking();
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void cytavo$save(ValueOutput output, CallbackInfo ci) {
        // Stored under firestorm_onFire. Data without that key loads as false, so the plant starts
        // not burning.
        output.putBoolean("firestorm_onFire",cytavo$onFire);
    }
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void cytavo$load(ValueInput input, CallbackInfo ci) {
        cytavo$onFire = input.getBooleanOr("firestorm_onFire",false);
    }
    /**
     * Adds unit 6 to the units the base class already syncs, so the burning flag travels with the
     * other units.
     */
    @ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"))
    private long cytavo$units(long original) {
        return original | (1L << 6);
    }
    /**
     * Only unit 6 is handled here, with the original method cancelled; other units fall through.
     * Write and read must stay symmetric, one boolean each.
     */
    @Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
    private void cytavo$write(int unit, ByteBuf buf, CallbackInfo ci) {
        if (unit == 6) {
            buf.writeBoolean(cytavo$onFire);
            ci.cancel();
        }
    }
    @Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
    private void cytavo$read(int unit, ByteBuf buf, CallbackInfo ci) {
        if (unit == 6) {
            cytavo$onFire = buf.readBoolean();
            ci.cancel();
        }
    }
}
