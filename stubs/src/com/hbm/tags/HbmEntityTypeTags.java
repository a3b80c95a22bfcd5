// Stand-in for the host mod (com.hbm): com.hbm.tags.HbmEntityTypeTags, written from the addon's callers.
package com.hbm.tags;

public class HbmEntityTypeTags {
}
