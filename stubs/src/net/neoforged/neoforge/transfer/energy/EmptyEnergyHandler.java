// Stand-in for NeoForge: net.neoforged.neoforge.transfer.energy.EmptyEnergyHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer.energy;

public class EmptyEnergyHandler {
}
