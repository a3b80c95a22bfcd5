// Stand-in for the host mod (com.hbm): com.hbm.saveddata.TomSaveData, written from the addon's callers.
package com.hbm.saveddata;

public class TomSaveData {
}
