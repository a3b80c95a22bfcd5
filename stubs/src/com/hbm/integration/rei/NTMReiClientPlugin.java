// Stand-in for the host mod (com.hbm): com.hbm.integration.rei.NTMReiClientPlugin, written from the addon's callers.
package com.hbm.integration.rei;

public class NTMReiClientPlugin {
}
