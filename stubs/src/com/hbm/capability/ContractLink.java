// Stand-in for the host mod (com.hbm): com.hbm.capability.ContractLink, written from the addon's callers.
package com.hbm.capability;

public class ContractLink<T> {
    public interface Resolver {
    }
}
