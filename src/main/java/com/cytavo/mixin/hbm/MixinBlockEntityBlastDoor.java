/*
 * Connects the blast door to the control network. A door_toggle event calls requestToggle, and
 * door_open_state broadcasts a 0–3 state code derived from phase and retracting. The last reported
 * code is seeded on load so that a reload does not re-broadcast. After beginOpening, beginClosing
 * and every server tick the code is recomputed, and it is sent to subscribers only when it differs
 * and the level is a server level.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.door.BlastDoorBlockEntity;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValueFloat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlastDoorBlockEntity.class)
public abstract class MixinBlockEntityBlastDoor implements BlockEntityControllable {
    @Override
    public List<String> getInEvents() {
        return List.of("door_toggle");
    }

    @Override
    public List<String> getOutEvents() {
        return List.of("door_open_state");
    }

    @Override
    public void receiveEvent(BlockPos from, ControlEvent e) {
        if (e.name.equals("door_toggle")) {
            ((BlastDoorBlockEntity)(Object)this).requestToggle(null);
        }
    }
    @Unique private int cytavo$reportedState;

    // 0 closed, 1 open, 2 moving, 3 moving while retracting
    @Unique
    private int cytavo$eventState() {
        BlastDoorBlockEntity thiz = (BlastDoorBlockEntity)(Object)this;
        return switch (thiz.phase) {
            case 0 -> 0;
            case 1 -> thiz.retracting ? 3 : 2;
            case 2 -> 1;
            // Any phase outside 0..2 throws instead of reporting a state.
            default -> throw new IllegalStateException("Invalid blast-door phase " + thiz.phase);
        };
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void cytavo$loaded(ValueInput input, CallbackInfo ci) {
        // Seeding from the loaded phase means the first tick after loading broadcasts nothing
        // unless the state really changed.
        cytavo$reportedState = cytavo$eventState();
    }

    @Inject(method = {"beginOpening", "beginClosing", "tickServer"}, at = @At("TAIL"))
    private void cytavo$changed(CallbackInfo ci) {
        BlastDoorBlockEntity thiz = (BlastDoorBlockEntity)(Object)this;
        int state = cytavo$eventState();
        // The cached state is updated only when a broadcast happens, so a client instance never
        // changes it.
        if (!(thiz.getLevel() instanceof ServerLevel level) || state == cytavo$reportedState) return;
        cytavo$reportedState = state;
        ControlEventSystem.get(level).broadcastToSubscribed(this, ControlEvent
                .newEvent("door_open_state")
                .set(ControlEvents.STATE, new DataValueFloat(state)));
    }
}
