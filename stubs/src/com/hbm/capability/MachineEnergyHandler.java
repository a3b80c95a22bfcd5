// Stand-in for the host mod (com.hbm): com.hbm.capability.MachineEnergyHandler, written from the addon's callers.
package com.hbm.capability;

public class MachineEnergyHandler {
}
