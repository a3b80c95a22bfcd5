// Stand-in for Tech Reborn Energy: team.reborn.energy.api.EnergyStorage, written from the addon's callers.
package team.reborn.energy.api;

public interface EnergyStorage {
}
