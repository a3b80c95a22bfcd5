/*
 * Lets the control network power the siren as if it had a redstone signal. A siren_set_state event
 * stores the requested state, marks the block changed and reruns refreshState. Inside refreshState
 * the neighbour-signal check is ORed with that stored state, so either redstone or the control
 * input powers the siren. The state is saved and loaded with the block entity. refreshState also
 * makes non-looping tracks take their playing level from edgeHeld, and publishes the state with a
 * fixed range of 8192.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.items.machine.CassetteItem;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=SirenBlockEntity.class,remap=false)
abstract class MixinBlockEntityMachineSiren extends MachineBlockEntity implements BlockEntityControllable {
    protected MixinBlockEntityMachineSiren(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    /**
     * Latest state received from a control event, persisted under cytavoControlActive.
     */
    @Unique private boolean cytavo$controlActive;

    @Override
    public List<String> getInEvents() {
        return List.of("siren_set_state");
    }

    @Override
    public void receiveEvent(BlockPos worldPosition, ControlEvent event) {
        // Events with other names are ignored, matching the single name listed by getInEvents.
        if (!event.name.equals("siren_set_state")) return;
        boolean newState = event.get(ControlEvents.IS_ON).value();
        // A duplicate state returns early, so repeated events neither mark the block changed nor
        // refresh it.
        if (cytavo$controlActive == newState) return;
        cytavo$controlActive = newState;
        markChanged();
        ((SirenBlockEntity)(Object)this).refreshState();
    }

    @ModifyExpressionValue(
        method = "refreshState(Lnet/minecraft/world/level/SignalGetter;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/SignalGetter;hasNeighborSignal(Lnet/minecraft/core/BlockPos;)Z"
        )
    )
    private boolean cytavo$controlPower(boolean redstone) {
        // With redstone off and control on, this returns true and the siren behaves as powered.
        return redstone || cytavo$controlActive;
    }
    @Override
    protected void loadAdditional(ValueInput nbt) {
        super.loadAdditional(nbt);
        // A missing key loads as false, meaning no control power.
        cytavo$controlActive = nbt.getBooleanOr("cytavoControlActive",false);
    }
    @Override
    protected void saveAdditional(ValueOutput nbt) {
        super.saveAdditional(nbt);
        nbt.putBoolean("cytavoControlActive",cytavo$controlActive);
    }

    /// for non-looping tracks, the playing level follows the held edge
    @Inject(
        method = "refreshState(Lnet/minecraft/world/level/SignalGetter;)V",
        at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/machine/SirenBlockEntity;publishState(I)V")
    )
    private void cytavo$oneShotLevel(SignalGetter cytavo$nonEdge1004, CallbackInfo ci) {
        //noinspection ConstantConditions
        SirenBlockEntity siren = (SirenBlockEntity)(Object)this;
        CassetteItem.TrackType track = siren.selectedTrack();
        // Runs just before publishState. When no track is selected or the track loops, the native
        // playing level is left alone.
        if (track == CassetteItem.TrackType.NULL || track.getType() == CassetteItem.SoundType.LOOP) return;
        // For one-shot tracks the synced playing level copies edgeHeld, which the client mixin
        // checks to end playback once it turns false.
        siren.hbm$syncSet$SirenBlockEntity$playingLevel(siren.edgeHeld);
    }

    /// widens the range the siren state is published to
    @ModifyArg(
        method = "refreshState(Lnet/minecraft/world/level/SignalGetter;)V",
        at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/machine/SirenBlockEntity;publishState(I)V"),
        index = 0
    )
    private int cytavo$syncReach(int nativeRange) {
        // The native range argument is ignored; the state is always published to 8192.
        return 8192;
    }
}
