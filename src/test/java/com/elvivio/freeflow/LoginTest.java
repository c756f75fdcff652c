/*
 * Exercises the account screens against the server's users: login from the personal centre, the
 * user info page, logout, changing the password and resetting it with a texted code. Each test
 * adds a user with its own mobile number, so no two tests share a login, and logIn and centre put
 * the app in a logged-in state on the centre tab. The login a screen saves lives under
 * PreferencesUtil keys, which the tests read back to see what was stored or cleared. tapForToast's
 * result is compared with the toast text each click should raise.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.activity.Activity_ModifyPwd;
import com.elvivio.freeflow.activity.Activity_ResetPwd;
import com.elvivio.freeflow.activity.Activity_UserInfo;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AccountTestSupport {

	@Test
	public void logsInFromTheCentreWhichThenShowsTheNumber() {
		server.addUser("13900002100", "pw100", "小明", 1, "广东");
		ActivityController<Activity_Tabs> app = Robolectric.buildActivity(Activity_Tabs.class).setup();
		Activity_Tabs tabs = app.get();
		tabs.findViewById(R.id.wo_layout).performClick();
		// Before login the nickname view shows the login prompt instead of a number.
		assertEquals("登录", text(tabs, R.id.user_nickname));
		tabs.findViewById(R.id.gologinlayout).performClick();
		Activity_Login login = startNext(tabs, Activity_Login.class);
		type(login, R.id.phonetext, "13900002100");
		type(login, R.id.pswtext, "pw100");
		// A successful login finishes the screen and stores the number, nickname, password,
		// operator and province given to addUser.
		assertEquals("登陆成功！", tapForToast(login, R.id.loginbtn));
		assertTrue(login.isFinishing());
		assertEquals("13900002100", PreferencesUtil.getPreference("user_phone_number"));
		assertEquals("小明", PreferencesUtil.getPreference("user_nickname"));
		assertEquals("pw100", PreferencesUtil.getPreference("user_psw"));
		assertEquals(1, PreferencesUtil.getInt("mobileoperator", -1));
		assertEquals("广东", PreferencesUtil.getPreference("mobileProvince"));

		// The tabs are paused and resumed as a return from the login screen would do; after that
		// the header shows the number and the logout row is visible.
		app.pause().resume();
		assertEquals("13900002100", text(tabs, R.id.user_nickname));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.exitlayout).getVisibility());
	}

	@Test
	public void refusesEmptyMalformedOrWrongLogins() {
		// Refusals come in this order: a missing password, then a number starting with 2 as
		// malformed, then a wrong password. None finishes the screen or stores a number, which
		// reads back as an empty string.
		server.addUser("13900002101", "right", "n", 0, "北京");
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.phonetext, "13900002101");
		assertEquals("输入的手机号或密码不能为空！", tapForToast(login, R.id.loginbtn));
		type(login, R.id.phonetext, "23900002101");
		type(login, R.id.pswtext, "right");
		assertEquals("输入的手机号不规范！", tapForToast(login, R.id.loginbtn));
		type(login, R.id.phonetext, "13900002101");
		type(login, R.id.pswtext, "wrong");
		assertEquals("登陆失败,请稍后再试", tapForToast(login, R.id.loginbtn));
		assertFalse(login.isFinishing());
		assertEquals("", PreferencesUtil.getPreference("user_phone_number"));
	}

	@Test
	public void centreHeaderOpensTheUserInfo() {
		String mobile = "13900002102";
		server.addUser(mobile, "pw102", "小红", 2, "上海");
		logIn(mobile, "pw102");
		Activity_Tabs tabs = centre();
		tabs.findViewById(R.id.gologinlayout).performClick();
		Activity_UserInfo info = startNext(tabs, Activity_UserInfo.class);
		// The info screen fills its fields later, so the test waits for the phone field before
		// reading any of them.
		waitUntil(() -> !text(info, R.id.phonetext).isEmpty());
		assertEquals("小红", text(info, R.id.nicknametext));
		assertEquals(mobile, text(info, R.id.phonetext));
		assertEquals("上海", text(info, R.id.placetext));
		// The registration time is the day the user was added, formatted yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.rrgisttime));
		// With no downloads the count field is blank, not 0.
		assertEquals("", text(info, R.id.downloadnum));

		// One download of FM Radio by this user, then the count shows.
		Map<String, String> download = new HashMap<String, String>();
		download.put("app_id", "7");
		download.put("version_id", "107");
		download.put("mobile", mobile);
		// The download is recorded by posting to the download address directly; a reply of ERROR
		// would mean it was not recorded.
		assertFalse("ERROR".equals(HttpManger.getStringContents(info, Address.DOWNLOAD_DATA, download)));
		// A new info screen is opened to read the count after the download.
		tabs.findViewById(R.id.gologinlayout).performClick();
		Activity_UserInfo again = startNext(tabs, Activity_UserInfo.class);
		waitUntil(() -> !text(again, R.id.phonetext).isEmpty());
		assertEquals("1", text(again, R.id.downloadnum));
	}

	@Test
	public void logOutAsksFirstThenClearsTheLogin() {
		String mobile = "13900002103";
		server.addUser(mobile, "pw103", "n", 0, "北京");
		logIn(mobile, "pw103");
		Activity_Tabs tabs = centre();
		assertEquals(mobile, text(tabs, R.id.user_nickname));
		tabs.findViewById(R.id.exitlayout).performClick();
		// Cancel closes the dialog and keeps the login; only confirm clears the stored number and
		// nickname, resets the header and hides the logout row.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogbtncancle).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(mobile, PreferencesUtil.getPreference("user_phone_number"));

		tabs.findViewById(R.id.exitlayout).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogbtnsure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("", PreferencesUtil.getPreference("user_phone_number"));
		assertEquals("", PreferencesUtil.getPreference("user_nickname"));
		assertEquals("登录", text(tabs, R.id.user_nickname));
		assertEquals(View.GONE, tabs.findViewById(R.id.exitlayout).getVisibility());
	}

	/**
	 * Adds the user, logs in, and opens the change-password screen from the centre's row; each
	 * caller passes its own number.
	 */
	private static Activity_ModifyPwd modifyScreen(String mobile, String password) {
		server.addUser(mobile, password, "n", 0, "北京");
		logIn(mobile, password);
		Activity_Tabs tabs = centre();
		tabs.findViewById(R.id.changpwd).performClick();
		return startNext(tabs, Activity_ModifyPwd.class);
	}

	@Test
	public void changesThePasswordThenOnlyTheNewOneLogsIn() {
		String mobile = "13900002104";
		Activity_ModifyPwd modify = modifyScreen(mobile, "old104");
		type(modify, R.id.oldpwd, "old104");
		type(modify, R.id.newpwd, "new104");
		type(modify, R.id.confirmpwd, "new104");
		// Success finishes the screen, clears the stored login and opens Activity_Login; after
		// that the server accepts only the new password.
		assertEquals("修改密码成功", tapForToast(modify, R.id.changepwdbtn));
		assertTrue(modify.isFinishing());
		assertEquals("", PreferencesUtil.getPreference("user_phone_number"));
		startNext(modify, Activity_Login.class);
		assertEquals("登陆失败,请稍后再试", logIn(mobile, "old104"));
		assertEquals("登陆成功！", logIn(mobile, "new104"));
	}

	@Test
	public void changePasswordRefusesEmptyDifferingOrWrongOld() {
		String mobile = "13900002105";
		Activity_ModifyPwd modify = modifyScreen(mobile, "pw105");
		// Refusals come in this order: empty fields, then new passwords that differ, then a wrong
		// old password. None of them clears the stored login.
		assertEquals("输入的手机号或密码不能为空", tapForToast(modify, R.id.changepwdbtn));
		type(modify, R.id.oldpwd, "pw105");
		type(modify, R.id.newpwd, "new1");
		type(modify, R.id.confirmpwd, "new2");
		assertEquals("两次输入的新密码不一致", tapForToast(modify, R.id.changepwdbtn));
		type(modify, R.id.oldpwd, "wrong");
		type(modify, R.id.confirmpwd, "new1");
		assertEquals("原密码错误", tapForToast(modify, R.id.changepwdbtn));
		assertFalse(modify.isFinishing());
		assertEquals(mobile, PreferencesUtil.getPreference("user_phone_number"));
	}

	@Test
	public void resetsThePasswordWithTheTextedCode() {
		String mobile = "13900002106";
		server.addUser(mobile, "forgot", "n", 0, "北京");
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// The forgot-password link on the login screen opens the reset screen.
		login.findViewById(R.id.frogottext).performClick();
		Activity_ResetPwd reset = startNext(login, Activity_ResetPwd.class);
		type(reset, R.id.userphone, mobile);
		assertEquals("验证码已经发到您的手机，请注意查收", tapForToast(reset, R.id.getcode));
		// The user types the code that the SMS brings; the screen fills in none.
		assertEquals("", text(reset, R.id.codeedittext));
		type(reset, R.id.codeedittext, server.latestCode(mobile));
		type(reset, R.id.userpwd, "new106");
		// The reset finishes the screen, and from then on only the new password logs in.
		assertEquals("密码重置成功", tapForToast(reset, R.id.submitbtn));
		assertTrue(reset.isFinishing());
		assertEquals("登陆失败,请稍后再试", logIn(mobile, "forgot"));
		assertEquals("登陆成功！", logIn(mobile, "new106"));
	}

	@Test
	public void resetPasswordRefusesMissingOrBadFields() {
		String mobile = "13900002107";
		server.addUser(mobile, "pw107", "n", 0, "北京");
		Activity_ResetPwd reset = Robolectric.buildActivity(Activity_ResetPwd.class).setup().get();
		// Asking for a code without a number is refused. Submit needs number, code and password
		// all filled, then refuses a 10-digit number as malformed, and only with a well-formed
		// number does a wrong code get its own refusal.
		assertEquals("请输入要接收短信的手机号码", tapForToast(reset, R.id.getcode));
		type(reset, R.id.userphone, mobile);
		type(reset, R.id.userpwd, "new107");
		assertEquals("输入的手机号、验证码和密码不能为空", tapForToast(reset, R.id.submitbtn));
		type(reset, R.id.codeedittext, "000000");
		type(reset, R.id.userphone, "1390000210");
		assertEquals("输入的手机号不规范", tapForToast(reset, R.id.submitbtn));
		type(reset, R.id.userphone, mobile);
		assertEquals("验证码错误", tapForToast(reset, R.id.submitbtn));
		assertFalse(reset.isFinishing());
	}
}
