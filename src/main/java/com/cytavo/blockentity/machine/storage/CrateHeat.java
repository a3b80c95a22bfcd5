/*
 * Interface with one accessor, lastSPK, that returns a long value.
 */
package com.cytavo.blockentity.machine.storage;

public interface CrateHeat { long lastSPK(); }
