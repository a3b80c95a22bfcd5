// Stand-in for the host mod (com.hbm): com.hbm.config.ModeStatus, written from the addon's callers.
package com.hbm.config;

public class ModeStatus {
}
