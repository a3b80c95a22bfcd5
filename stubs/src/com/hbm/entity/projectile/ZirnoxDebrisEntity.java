// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.ZirnoxDebrisEntity, written from the addon's callers.
package com.hbm.entity.projectile;

public class ZirnoxDebrisEntity {
    public static class DebrisType {
    }
}
