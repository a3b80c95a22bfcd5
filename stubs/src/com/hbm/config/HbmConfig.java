// Stand-in for the host mod (com.hbm): com.hbm.config.HbmConfig, written from the addon's callers.
package com.hbm.config;

public class HbmConfig {
}
