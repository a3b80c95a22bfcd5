// Stand-in for the host mod (com.hbm): com.hbm.client.VanishedEntities, written from the addon's callers.
package com.hbm.client;

public class VanishedEntities {
}
