/*
 * Stand-in for common.util.text.builder.LogPrefixBuilder, an outside text helper that no registry
 * serves. It starts the StringBuilder that a log line is appended to with the given prefix; the
 * line itself goes out through android.util.Log in the caller's own log helper.
 */
package common.util.text.builder;

public class LogPrefixBuilder {
    public static StringBuilder newStringBuilder(String prefix) {
        return new StringBuilder(prefix);
    }
}
