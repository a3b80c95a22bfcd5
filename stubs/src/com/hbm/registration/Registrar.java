// Stand-in for the host mod (com.hbm): com.hbm.registration.Registrar, written from the addon's callers.
package com.hbm.registration;

public class Registrar {
}
