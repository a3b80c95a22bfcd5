// Stand-in for Fabric: net.fabricmc.api.EnvType, written from the addon's callers.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
