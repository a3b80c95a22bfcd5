// Stand-in for the host mod (com.hbm): com.hbm.capability.NtmContracts, written from the addon's callers.
package com.hbm.capability;

public class NtmContracts {
    public static class Target {
    }
}
