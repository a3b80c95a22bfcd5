// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

public class SnapshotParticipant<T> {
}
