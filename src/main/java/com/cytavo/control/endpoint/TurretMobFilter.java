package com.cytavo.control.endpoint;

import java.util.List;

import net.minecraft.resources.Identifier;

/** Common access of the shared turret mob filters. */
public interface TurretMobFilter {

    List<Identifier> mobFilter();

    /**
     * Tells how the entries of mobFilter() are applied.
     */
    boolean blacklistMobFilter();

    void setMobFilter(List<Identifier> mobFilter);
}
