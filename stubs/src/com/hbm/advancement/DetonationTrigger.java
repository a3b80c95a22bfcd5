// Stand-in for the host mod (com.hbm): com.hbm.advancement.DetonationTrigger, written from the addon's callers.
package com.hbm.advancement;

public class DetonationTrigger {
    public static class Kind {
    }
}
