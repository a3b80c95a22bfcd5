// Stand-in for Sodium: net.caffeinemc.mods.sodium.client.util.FogParameters, written from the addon's callers.
package net.caffeinemc.mods.sodium.client.util;

public class FogParameters {
}
