/*
 * Checks how DTScopingCalculator cuts time into Monday-to-Sunday weeks, calendar months and runs
 * of consecutive days, each ending at 23:59:59 of its last day. Week and month arrays come back
 * newest first, while daily intervals come oldest first. The calculator's helper has no
 * connection. Only the last test gives DTScopingHelper an in-memory H2 database in Oracle mode, to
 * read the database's day list and week start.
 */
package com.valvalia.pm.summaryservice.core.datetimescoping;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

import com.valvalia.pm.summaryservice.core.DateInterval;

/**
 * Week, month and day scoping of the summary engine.
 */
public class DTScopingCalculatorTest extends TestCase {

    /**
     * Second precision, so interval ends are visible as 23:59:59.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private final DTScopingCalculator calculator = new DTScopingCalculator(new DTScopingHelper(null));

    private Date date(String text) throws Exception {
        return format.parse(text);
    }

    private void assertInterval(String start, String end, DateInterval interval) {
        assertEquals(start, format.format(interval.getStart()));
        assertEquals(end, format.format(interval.getEnd()));
    }

    public void testWeeksRunMondayToSunday() throws Exception {
        // A span from a Wednesday to the Tuesday two weeks later touches three weeks. The oldest
        // is last in the array.
        DateInterval[] weeks = calculator.getConsecutiveWeeks(date("28-01-2009 12:00:00"), date("10-02-2009 08:00:00"));
        assertEquals(3, weeks.length);
        assertInterval("26-01-2009 00:00:00", "01-02-2009 23:59:59", weeks[2]);
        assertInterval("09-02-2009 00:00:00", "15-02-2009 23:59:59", weeks[0]);
        // An end before the start yields no weeks rather than an error.
        assertEquals(0, calculator.getConsecutiveWeeks(date("10-02-2009 00:00:00"), date("09-02-2009 00:00:00")).length);
        assertInterval("26-01-2009 00:00:00", "01-02-2009 23:59:59",
                calculator.get_DThelper().getPreviousWeek(date("02-02-2009 00:00:00").getTime()));
    }

    public void testMonthsAcrossTheYear() throws Exception {
        // Mid-December to the first of February covers three whole months across the year change.
        // February ends on its 28th.
        DateInterval[] months = calculator.getConsecutiveMonths(date("15-12-2008 00:00:00"), date("01-02-2009 00:00:00"));
        assertEquals(3, months.length);
        assertInterval("01-12-2008 00:00:00", "31-12-2008 23:59:59", months[2]);
        assertInterval("01-02-2009 00:00:00", "28-02-2009 23:59:59", months[0]);
        // Of three loaded days, only January's is returned. The March day after the current time
        // and the current month itself give no interval here.
        DateInterval[] data = calculator.getMonthlyData(new Date[] { date("03-01-2009 10:00:00"),
                date("30-01-2009 10:00:00"), date("02-03-2009 10:00:00") }, date("10-02-2009 00:00:00"));
        assertEquals(1, data.length);
        assertInterval("01-01-2009 00:00:00", "31-01-2009 23:59:59", data[0]);
    }

    public void testDaysInARowAreJoinedUpToToday() throws Exception {
        // Loaded dates are unsorted and two fall on the same day. The first two days join into one
        // interval, the fourth stands alone, and the day after the current time is dropped.
        Date[] loaded = { date("02-02-2009 03:00:00"), date("01-02-2009 10:00:00"), date("02-02-2009 05:00:00"),
                date("04-02-2009 00:00:00"), date("09-02-2009 00:00:00") };
        DateInterval[] days = calculator.getDailyData(loaded, date("05-02-2009 06:00:00"));
        assertEquals(2, days.length);
        assertInterval("01-02-2009 00:00:00", "02-02-2009 23:59:59", days[0]);
        assertInterval("04-02-2009 00:00:00", "04-02-2009 23:59:59", days[1]);
        // A null array of loaded dates gives an empty result.
        assertEquals(0, calculator.getDailyData(null, new Date()).length);

        // Three summarised dates: the two days of the first interval plus the one-day second
        // interval.
        assertEquals(3, calculator.get_summarisedDates(days, "daily").length);
        Date[] weeks = calculator.get_summarisedDates(calculator.getWeeklyData(loaded, date("05-02-2009 06:00:00")), "weekly");
        assertEquals(2, weeks.length);
        // The later week's Monday comes second. The loaded Sunday belongs to the week before.
        assertEquals("02-02-2009 00:00:00", format.format(weeks[1]));
    }

    public void testDaysAndWeekStartOfTheDatabase() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:scoping;MODE=Oracle");
        try {
            DTScopingHelper helper = new DTScopingHelper(connection);
            // One midnight per day from start to end inclusive. In this leap year that gives the
            // 27th, 28th, 29th and the 1st.
            Date[] days = helper.getOracleConsecutiveDates(date("27-02-2024 10:30:00"), date("01-03-2024 01:00:00"), connection);
            assertEquals(4, days.length);
            assertEquals("29-02-2024 00:00:00", format.format(days[2]));
            // H2 numbers the days of the week from Sunday
            assertEquals(Calendar.SUNDAY, helper.getDBStartDayOfWeek());
            // A Monday is offset 1 from a Sunday week start.
            assertEquals(1, helper.getWeekOffSet(date("02-02-2009 00:00:00").getTime()));
        } finally {
            connection.close();
        }
    }
}
