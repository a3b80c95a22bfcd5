// Stand-in for the host mod (com.hbm): com.hbm.config.BalanceConfig, written from the addon's callers.
package com.hbm.config;

public class BalanceConfig {
}
