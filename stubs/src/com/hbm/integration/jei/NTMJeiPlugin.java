// Stand-in for the host mod (com.hbm): com.hbm.integration.jei.NTMJeiPlugin, written from the addon's callers.
package com.hbm.integration.jei;

public class NTMJeiPlugin {
}
