/*
 * Base class for models in this package. It adds one helper that formats a date in the server time
 * zone through the shared DateTimeFormatter.
 */
package builders.are.we.keyplanbase.model;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplanbase.utils.DateTimeFormatter;

import java.util.Date;

public abstract class AbstractModel extends model.AbstractModel{

    protected static String formatDateToServerTimeZone(Date date, boolean includeTime) {
        return DateTimeFormatter.getInstance(WabApplication.getContext()).formatDateToServerTimeZone(date, includeTime);
    }
}
