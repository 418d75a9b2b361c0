/**
 * Stand-in for the Calldorado SDK, which is not served here: remembers accepted conditions and
 * the started flag in the "calldorado" SharedPreferences file.
 */
package com.calldorado;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

public class Calldorado {
    private static final String PREFS = "calldorado";
    private static final String KEY_STARTED = "started";

    private static Condition[] offeredConditions = Condition.values();

    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    private Calldorado() {
    }

    /** Test hook: only these conditions are offered by getAcceptedConditions. */
    public static void setOfferedConditionsForTesting(Condition... offered) {
        offeredConditions = offered == null ? Condition.values() : offered.clone();
    }

    public static Map<Condition, Boolean> getAcceptedConditions(Context context) {
        SharedPreferences prefs = prefs(context);
        Map<Condition, Boolean> result = new EnumMap<>(Condition.class);
        for (Condition condition : offeredConditions) {
            result.put(condition, prefs.getBoolean(condition.name(), false));
        }
        return result;
    }

    public static void acceptConditions(Context context, Map<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
            editor.putBoolean(entry.getKey().name(), Boolean.TRUE.equals(entry.getValue()));
        }
        editor.apply();
    }

    /**
     * Only records the started flag in SharedPreferences, while the Calldorado SDK's start
     * initializes the SDK itself.
     */
    public static void start(Context context) {
        prefs(context).edit().putBoolean(KEY_STARTED, true).apply();
    }

    public static boolean isStarted(Context context) {
        return prefs(context).getBoolean(KEY_STARTED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
