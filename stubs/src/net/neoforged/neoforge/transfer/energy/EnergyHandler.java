// Stand-in for NeoForge: net.neoforged.neoforge.transfer.energy.EnergyHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer.energy;

public interface EnergyHandler {
}
