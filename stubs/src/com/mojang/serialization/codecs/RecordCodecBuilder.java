// Stand-in for DataFixerUpper: com.mojang.serialization.codecs.RecordCodecBuilder, written from the addon's callers.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
