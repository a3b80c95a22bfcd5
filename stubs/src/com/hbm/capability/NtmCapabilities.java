// Stand-in for the host mod (com.hbm): com.hbm.capability.NtmCapabilities, written from the addon's callers.
package com.hbm.capability;

public class NtmCapabilities {
    public static class CapRole {
    }
}
