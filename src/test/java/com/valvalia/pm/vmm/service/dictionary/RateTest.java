package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * The summary rates: the names they are known by, their groups and table names, and the
 * partition step they take.
 */
public class RateTest extends TestCase {

    public void testRateByCodeTextOrGroup() {
        // A rate is found by code, name in any case or group short name; anything else gives null.
        assertSame(Rate.daily, Rate.getRate("D"));
        assertSame(Rate.weekly, Rate.getRate("Weekly"));
        assertSame(Rate.monthly, Rate.getRate("msm"));
        assertNull(Rate.getRate("DROPS"));
        assertTrue(Rate.isSupported("DSM"));
        assertEquals("HSM", Rate.toGroupShortName("h"));
        // "raw" alone is the traffic data; the raw summary rate is "r" or "RSM"
        assertSame(Rate.raw, Rate.getRate("r"));
        assertFalse(Rate.isSupported("raw"));
        assertEquals("WSM", Rate.toGroupShortName("weekly"));
        assertEquals("raw", Rate.toGroupShortName("raw"));
        // The "_tab" suffix is replaced by the rate group and upper-cased: cell_tab becomes
        // CELL_MSM.
        assertEquals("CELL_MSM", SummaryTableData.buildSummaryName("cell_tab", Rate.monthly.getCode()));
        assertEquals("IW", Rate.weekly.getTruncCode());
    }

    public void testIncrementMovesTheCalendarByRateUnits() {
        Calendar cal = new GregorianCalendar(2020, Calendar.JANUARY, 31);
        // 31 January plus one month clamps to 29 February in leap 2020; two weeks then give 14
        // March, not a day based on 31.
        Rate.monthly.increment(cal, 1);
        assertEquals(new GregorianCalendar(2020, Calendar.FEBRUARY, 29).getTime(), cal.getTime());
        Rate.weekly.increment(cal, 2);
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 14).getTime(), cal.getTime());
    }
}
