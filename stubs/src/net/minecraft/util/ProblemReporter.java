// Stand-in for Minecraft: net.minecraft.util.ProblemReporter, written from the addon's callers.
package net.minecraft.util;

/** Where readers and writers of saved data report what they could not read or write. */
public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = _ -> {
    };

    void report(Problem problem);

    interface Problem {
        String description();
    }
}
