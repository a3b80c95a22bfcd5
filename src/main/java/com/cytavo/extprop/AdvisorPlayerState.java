package com.cytavo.extprop;

import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.items.special.AdvisorWarningKind;

import java.util.List;

/// The advisor's per-player state (duck interface): the gift latch, the revision, the warning
/// history and the hazard sound cooldowns
public interface AdvisorPlayerState {
    /// Whether this player has received the advisor gift
    boolean advisor$gifted();
    /// Latch the gift
    void advisor$gifted(boolean gifted);

    /// The current revision of this state
    long advisor$revision();
    /// The id the next history entry will take
    long advisor$nextId();
    /// The history, oldest first
    List<AdvisorHistoryEntry> advisor$history();

    /// Add an entry of the given kind to the history
    AdvisorHistoryEntry advisor$append(AdvisorWarningKind kind);
    /// Remove an entry from the history; true if it was removed
    boolean advisor$dismiss(long revision,long id);
    /// Copy the whole state from another player's state
    void advisor$copyFrom(AdvisorPlayerState other);

    // -- Hazard warnings --------------------------------------------------------
    /// Register a hazard of the given kind on this player
    void advisor$raise(AdvisorWarningKind kind);
    /// Take the pending hazards
    int advisor$takeHazards();
    /// Tick one cooldown and report its result
    int advisor$advance(int k,int armTicks);
    /**
     * The hazard sound cooldowns named in the type comment, one per hazard kind. Their counting is
     * decided by the implementation behind advisor$advance.
     */
    int advisor$gasCooldown();
    int advisor$pyroCooldown();
    int advisor$toxicCooldown();
    int advisor$lavaCooldown();
}
