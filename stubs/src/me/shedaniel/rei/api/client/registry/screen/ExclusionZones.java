// Stand-in for REI: me.shedaniel.rei.api.client.registry.screen.ExclusionZones, written from the addon's callers.
package me.shedaniel.rei.api.client.registry.screen;

public class ExclusionZones {
}
