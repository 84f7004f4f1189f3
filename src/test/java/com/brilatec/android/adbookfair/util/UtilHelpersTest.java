package com.brilatec.android.adbookfair.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilHelpersTest {

    @Test
    public void aStoredTokenIsUnreadableAndComesBackUnchanged() {
        DesEncrypter encrypter = new DesEncrypter("a pass phrase");
        String stored = encrypter.encrypt("token-123");
        assertNotEquals("token-123", stored);
        assertEquals("token-123", new DesEncrypter("a pass phrase").decrypt(stored));
    }

    @Test
    public void datesCompareByCalendarDay() {
        Calendar morning = Calendar.getInstance();
        morning.set(2026, Calendar.MARCH, 5, 8, 0);
        Calendar evening = Calendar.getInstance();
        evening.set(2026, Calendar.MARCH, 5, 22, 30);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.set(2026, Calendar.APRIL, 5, 8, 0);

        assertTrue(DateUtils.isSameDay(morning.getTime(), evening.getTime()));
        assertFalse(DateUtils.isSameMonthYear(morning.getTime(), nextMonth.getTime()));
        assertTrue(DateUtils.isSameYear(morning.getTime(), nextMonth.getTime()));
        assertTrue(DateUtils.isBeforeToday(morning.getTime()) || DateUtils.isToday(morning.getTime())
                || DateUtils.isAfterToday(morning.getTime()));
        assertFalse(DateUtils.isSameDay(null, new Date()));
    }

    @Test
    public void serverDatesGoBothWays() {
        Date date = DateUtils.DateFromServerFormat("1990-07-21");
        assertEquals("1990-07-21", DateUtils.DateToServerFormat(date));
        assertEquals("21-07-2026", DateUtils.formatDateToEnglish("21-07-2026", "dd-MM-yyyy"));
    }
}
