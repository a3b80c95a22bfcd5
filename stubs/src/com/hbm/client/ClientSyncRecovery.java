// Stand-in for the host mod (com.hbm): com.hbm.client.ClientSyncRecovery, written from the addon's callers.
package com.hbm.client;

public class ClientSyncRecovery {
}
