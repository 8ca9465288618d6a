package common.util.date;

import java.text.DateFormatSymbols;

public class MonthNameUtil {

    /**
     * month runs from 1 (January) to 12; any other value gives "".
     */
    public static String getMonthName(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return DateFormatSymbols.getInstance().getMonths()[month - 1];
    }
}
