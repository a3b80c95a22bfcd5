// Stand-in for the host mod (com.hbm): com.hbm.modules.machine.ModuleMachineBase, written from the addon's callers.
package com.hbm.modules.machine;

public class ModuleMachineBase {
}
