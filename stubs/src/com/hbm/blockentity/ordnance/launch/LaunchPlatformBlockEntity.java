// Stand-in for the host mod (com.hbm): com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity, written from the addon's callers.
package com.hbm.blockentity.ordnance.launch;

public class LaunchPlatformBlockEntity {
    public static class ProjectileFactory {
    }
}
