// Stand-in for Fabric: net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents, written from the addon's callers.
package net.fabricmc.fabric.api.creativetab.v1;

public class CreativeModeTabEvents {
}
