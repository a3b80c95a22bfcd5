// Stand-in for the host mod (com.hbm): com.hbm.registration.RegistryHandle, written from the addon's callers.
package com.hbm.registration;

public class RegistryHandle<T> {
}
