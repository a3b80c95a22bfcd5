package com.cytavo.extprop;

import com.cytavo.blockentity.machine.MeteorDiverterBlockEntity;
import com.cytavo.blockentity.machine.SlopAssembly;
import com.cytavo.blockentity.machine.WelderWetness;
import com.cytavo.blockentity.machine.WindChunkClaims;
import com.cytavo.blockentity.machine.apr.APRAssembly;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyIndex;
import com.cytavo.blockentity.network.OrdinaryAntimatter;
import com.cytavo.capability.CellFaces;
import com.cytavo.control.ControlEventSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.ArrayList;

import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/// Per-level state stored on the level (duck interface)
public interface CursedLevelState {
    /// The level's control event system, `null` until set
    @Nullable
    ControlEventSystem cytavo$controlEvents();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$controlEvents(ControlEventSystem events);

    /// Pending and already checked seismic positions
    LongLinkedOpenHashSet cytavo$seismicQueue();
    /**
     * Kept apart from the queue, so a position can be marked checked once it leaves the queue.
     * Both hold long position keys.
     */
    LongOpenHashSet cytavo$seismicChecked();

    /// Wind chunk claims, `null` until set
    @Nullable
    WindChunkClaims cytavo$windClaims();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$windClaims(WindChunkClaims claims);

    /// Welder wetness, `null` until set
    @Nullable
    WelderWetness cytavo$welderWetness();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$welderWetness(WelderWetness wetness);

    /// Slop assembly, `null` until set
    @Nullable
    SlopAssembly cytavo$slopAssembly();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$slopAssembly(SlopAssembly assembly);

    /// APR assembly, `null` until set
    @Nullable
    APRAssembly cytavo$aprAssembly();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$aprAssembly(APRAssembly assembly);

    /// AMS owners by position key
    LongOpenHashSet cytavo$amsOwners();

    /// Meteor diverters by position key
    Long2ObjectOpenHashMap<MeteorDiverterBlockEntity> cytavo$meteorDiverters();

    /// Turbine shafts: position key to shaft keys
    Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$turbineShafts();

    /// Elevator pulley index, `null` until set
    @Nullable
    ElevatorPulleyIndex cytavo$elevatorPulleys();
    /**
     * Setter for the getter above. The getter returns null until this has been called.
     */
    void cytavo$elevatorPulleys(ElevatorPulleyIndex index);

    /**
     * Light columns map a long key to a set of long keys, the same shape as the turbine shafts.
     */
    Long2ObjectOpenHashMap<LongOpenHashSet> cytavo$lightColumns();

    /// Pending ordinary antimatter failures
    ArrayList<OrdinaryAntimatter.Failure> cytavo$amatFailures();

    /// Tracked living entities for the sharpness, skin recovery and retching effects
    ReferenceLinkedOpenHashSet<LivingEntity> cytavo$sharpTargets();
    /**
     * Reference sets compare entities by identity. Each entity is held at most once, in insertion
     * order.
     */
    ReferenceLinkedOpenHashSet<LivingEntity> cytavo$skinRecoveries();

    /**
     * Same identity-based, insertion-ordered set as the two above, for the retching effect.
     */
    ReferenceLinkedOpenHashSet<LivingEntity> cytavo$retching();

    /// Cell faces, created on demand; the second form returns `null` if not yet created
    CellFaces cytavo$cellFaces();
    /**
     * Lets callers check for cell faces without creating them.
     */
    @Nullable
    CellFaces cytavo$cellFacesIfPresent();
}
