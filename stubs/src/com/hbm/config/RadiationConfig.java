// Stand-in for the host mod (com.hbm): com.hbm.config.RadiationConfig, written from the addon's callers.
package com.hbm.config;

public class RadiationConfig {
}
