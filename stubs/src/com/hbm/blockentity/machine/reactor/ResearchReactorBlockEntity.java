// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.reactor;

public class ResearchReactorBlockEntity {
}
