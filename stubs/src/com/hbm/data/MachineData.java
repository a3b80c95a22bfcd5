// Stand-in for the host mod (com.hbm): com.hbm.data.MachineData, written from the addon's callers.
package com.hbm.data;

public class MachineData {
}
