// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.RBMKDebrisEntity, written from the addon's callers.
package com.hbm.entity.projectile;

public class RBMKDebrisEntity {
    public static class DebrisType {
    }
}
