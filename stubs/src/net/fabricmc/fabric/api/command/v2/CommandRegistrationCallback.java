// Stand-in for Fabric: net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback, written from the addon's callers.
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
