// Stand-in for Brigadier: com.mojang.brigadier.exceptions.CommandExceptionType, written from the addon's callers.
package com.mojang.brigadier.exceptions;

/** A kind of command error. */
public interface CommandExceptionType {
}
