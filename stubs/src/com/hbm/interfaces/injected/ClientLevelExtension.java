// Stand-in for the host mod (com.hbm): com.hbm.interfaces.injected.ClientLevelExtension, written from the addon's callers.
package com.hbm.interfaces.injected;

public class ClientLevelExtension {
}
