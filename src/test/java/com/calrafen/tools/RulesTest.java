/*
 * Checks the pure helper rules the screens use: phone, password and nickname validation, age from
 * a birth date, the relative time label, and sport-id lookups for names and "yue" labels.
 */
package com.calrafen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrafen.main.config.SportTypeUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input, date and sport-type rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void inputValidatorAcceptsOnlyWellFormedPhonePasswordAndNick() {
        assertTrue(InputValidator.isPhone("13912345678"));
        assertFalse(InputValidator.isPhone("23912345678"));
        assertFalse(InputValidator.isPhone("1391234567"));
        assertTrue(InputValidator.isRegisterPasswordValid("abc123"));
        // Five characters are too few, and a space fails even at six.
        assertFalse(InputValidator.isRegisterPasswordValid("abc12"));
        assertFalse(InputValidator.isRegisterPasswordValid("abc 123"));
        assertTrue(InputValidator.isRegisterAccountNameValid("跑步_2"));
        // One character is too short, and '!' is outside the allowed set.
        assertFalse(InputValidator.isRegisterAccountNameValid("跑"));
        assertFalse(InputValidator.isRegisterAccountNameValid("a!b"));
    }

    @Test
    public void ageCountsOnlyFullYears() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertEquals(20, DateUtils.getAge(DateUtils.constructDate(year - 20, 1, 1, 0, 0, 0)));
        // A December 31 birthday counts only once that day is reached, so the 19 holds in January
        // to November; December is skipped to keep the check date-independent.
        if (now.get(Calendar.MONTH) < Calendar.DECEMBER) {
            assertEquals(19, DateUtils.getAge(DateUtils.constructDate(year - 20, 12, 31, 0, 0, 0)));
        }
        // A birth date in the future gives 0.
        assertEquals(0, DateUtils.getAge(DateUtils.constructDate(year + 1, 1, 1, 0, 0, 0)));
        assertEquals("3分钟前", Util.friendlyTime(System.currentTimeMillis() - 3 * 60 * 1000));
    }

    @Test
    public void sportIdsGiveTheirNamesAndYueLabels() {
        assertEquals("约跑", CommonUtil.getProperties(RuntimeEnvironment.getApplication(), String.valueOf(SportTypeUtils.SPORT_TYPE.RUN)));
        assertEquals("约跑友", CommonUtil.getProperties(RuntimeEnvironment.getApplication(), SportTypeUtils.SPORT_TYPE_YUE.RUN));
        // The empty key maps to the "any sport" label, and an unknown id gives an empty name.
        assertEquals("不限", CommonUtil.getProperties(RuntimeEnvironment.getApplication(), ""));
        assertEquals("", CommonUtil.getSportName("12345"));
    }
}
