// Stand-in for NeoForge: net.neoforged.neoforge.transfer.resource.Resource, written from the addon's callers.
package net.neoforged.neoforge.transfer.resource;

/** What a resource handler holds, without an amount (a fluid, an item). */
public interface Resource {
    /** Whether this is the resource of nothing. */
    boolean isEmpty();
}
