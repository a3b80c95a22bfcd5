// Stand-in for DataFixerUpper: com.mojang.serialization.DataResult, written from the addon's callers.
package com.mojang.serialization;

public class DataResult<T> {
}
