// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.NukeExplosionMK3Entity, written from the addon's callers.
package com.hbm.entity.logic;

public class NukeExplosionMK3Entity {
    public static class ATEntry {
    }
}
