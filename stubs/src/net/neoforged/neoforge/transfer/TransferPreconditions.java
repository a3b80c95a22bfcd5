// Stand-in for NeoForge: net.neoforged.neoforge.transfer.TransferPreconditions, written from the addon's callers.
package net.neoforged.neoforge.transfer;

public class TransferPreconditions {
}
