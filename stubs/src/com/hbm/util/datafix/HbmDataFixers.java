// Stand-in for the host mod (com.hbm): com.hbm.util.datafix.HbmDataFixers, written from the addon's callers.
package com.hbm.util.datafix;

public class HbmDataFixers {
}
