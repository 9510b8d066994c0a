/*
 * Holds the single shared yyyy-MM-dd format that TargetValidator uses to parse lastSeen target
 * days.
 */
package com.valnevio.rich_notifications_sdk;

import java.text.SimpleDateFormat;
import java.util.Locale;

class DateFormats {

    static class DateFormatGroup {

        static class IsoDateFormats {

            static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    }

}
