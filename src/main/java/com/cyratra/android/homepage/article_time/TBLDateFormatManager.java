/*
 * Picks one date-formatting strategy when it is built, then forwards every format and symbol call
 * to that strategy unchanged.
 */
package com.cyratra.android.homepage.article_time;

import android.os.Build;

import java.util.Locale;

public class TBLDateFormatManager {
    private final DateFormatStrategy mDateFormatStrategy;

    public TBLDateFormatManager(String dateFormatStrategyType) {
        // The ICU strategy is used only when the type is exactly "icu.util" and the device runs
        // API 24 or later; "icu.util" on API 23, any other string, or null all get the java.text
        // strategy.
        if ("icu.util".equals(dateFormatStrategyType) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mDateFormatStrategy = new IcuDateFormatStrategy();
        } else {
            mDateFormatStrategy = new JavaTextDateFormatStrategy();
        }
    }

    public String format(Long articleTimeAsTimestamp, String desiredDateFormat, Locale deviceLocale, String deviceTimezone) {
        return mDateFormatStrategy.format(articleTimeAsTimestamp, desiredDateFormat, deviceLocale, deviceTimezone);
    }

    public void setDateFormatSymbols(String[] displayDateSymbolsArray) {
        mDateFormatStrategy.setDateFormatSymbols(displayDateSymbolsArray);
    }
}
