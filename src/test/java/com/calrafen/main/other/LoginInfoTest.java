/*
 * Checks, on Robolectric's application context, that LoginInfo keeps a saved Account so it reads
 * back with its id also reported by getUserid, its nick, and the same id in
 * BaseApplication.sAccount. A second save, of a User carrying only job and age, adds those two
 * while nick and mobile stay.
 */
package com.calrafen.main.other;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calrafen.BaseApplication;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in account as LoginInfo keeps it on the device. */
@RunWith(RobolectricTestRunner.class)
public class LoginInfoTest {

    @Test
    public void savedAccountComesBackWithOneIdAndAUserMergesOnlyWhatItHas() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setId(42);
        account.setNick("跑者");
        account.setMobile("13800000000");
        LoginInfo.getInstance().saveAccount(context, account);

        Account loaded = LoginInfo.getInstance().getAccount(context);
        assertEquals(42, loaded.getUserid());
        assertEquals("跑者", loaded.getNick());
        assertEquals(42, BaseApplication.sAccount.getUserid());

        User user = new User();
        user.setJob("学生");
        user.setAge(20);
        LoginInfo.getInstance().saveAccount(context, user);
        loaded = LoginInfo.getInstance().getAccount(context);
        assertEquals("学生", loaded.getJob());
        // The age goes in as the number 20 and comes back as the string "20".
        assertEquals("20", loaded.getAge());
        assertEquals("跑者", loaded.getNick());
        assertEquals("13800000000", loaded.getMobile());
    }
}
