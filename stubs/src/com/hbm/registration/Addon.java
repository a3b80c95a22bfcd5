// Stand-in for the host mod (com.hbm): com.hbm.registration.Addon, written from the addon's callers.
package com.hbm.registration;

public interface Addon {
}
