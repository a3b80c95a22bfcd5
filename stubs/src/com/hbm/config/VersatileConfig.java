// Stand-in for the host mod (com.hbm): com.hbm.config.VersatileConfig, written from the addon's callers.
package com.hbm.config;

public class VersatileConfig {
}
