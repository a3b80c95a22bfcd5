// Stand-in for the host mod (com.hbm): com.hbm.particle.EffectKinds, written from the addon's callers.
package com.hbm.particle;

public class EffectKinds {
    public static class GibletType {
    }
    public static class VomitMode {
    }
}
