// Stand-in for the host mod (com.hbm): com.hbm.capability.Binding, written from the addon's callers.
package com.hbm.capability;

public interface Binding {
}
