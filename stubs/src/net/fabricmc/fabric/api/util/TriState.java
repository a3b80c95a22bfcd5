// Stand-in for Fabric: net.fabricmc.fabric.api.util.TriState, written from the addon's callers.
package net.fabricmc.fabric.api.util;

public class TriState {
}
