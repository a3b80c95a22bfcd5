// Stand-in for NeoForge: net.neoforged.neoforge.transfer.fluid.BucketResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer.fluid;

public class BucketResourceHandler {
}
