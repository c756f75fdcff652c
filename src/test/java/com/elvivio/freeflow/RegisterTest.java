/*
 * Drives registration as a user would: from the login screen to Activity_Regist for the number,
 * then to Activity_IdentifyingCode, where the texted code and a repeated password complete it.
 * registScreen and codeScreen build that path step by step, and codeScreen ticks the service box
 * that the next step requires. The tests take the code from the server, which is how it reaches
 * the user.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.elvivio.freeflow.activity.Activity_IdentifyingCode;
import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.activity.Activity_Regist;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AccountTestSupport {

	/** The register screen as the login screen opens it, with the number typed. */
	private static Activity_Regist registScreen(String mobile) {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.registbtn).performClick();
		Activity_Regist regist = startNext(login, Activity_Regist.class);
		type(regist, R.id.register_phone, mobile);
		return regist;
	}

	/** Asks a code for a new number and opens the code screen as the register screen does. */
	private static Activity_IdentifyingCode codeScreen(String mobile) {
		// The service box has to be ticked before the next step; the number screen finishes once
		// the code screen starts.
		Activity_Regist regist = registScreen(mobile);
		regist.findViewById(R.id.servicebox).performClick();
		regist.findViewById(R.id.next_step).performClick();
		Activity_IdentifyingCode code = startNext(regist, Activity_IdentifyingCode.class);
		assertTrue(regist.isFinishing());
		return code;
	}

	@Test
	public void registersWithTheTextedCodeAndThePasswordThenLogsIn() {
		String mobile = "13900002001";
		Activity_IdentifyingCode code = codeScreen(mobile);
		// The number reaches the code screen through the phone extra.
		assertEquals(mobile, code.getIntent().getStringExtra("phone"));
		// The code reaches the user by SMS alone, not through the screens.
		assertNull(code.getIntent().getStringExtra("code"));
		type(code, R.id.verification_code, server.latestCode(mobile));
		type(code, R.id.password, "secret1");
		type(code, R.id.repeatpwd, "secret1");
		assertEquals("注册成功", tapForToast(code, R.id.verificationcodebtn));
		assertTrue(code.isFinishing());
		assertEquals("登陆成功！", logIn(mobile, "secret1"));
	}

	@Test
	public void refusesMissingOrBadInput() {
		// Refusals come in this order: an empty number, a 10-digit one as malformed, the unticked
		// box, then a number already registered. The unticked box is refused before any code is
		// sent, and the registered number opens no code screen.
		Activity_Regist regist = registScreen("");
		assertEquals("输入的手机号不能为空", tapForToast(regist, R.id.next_step));
		type(regist, R.id.register_phone, "1390000200");
		assertEquals("输入的手机号不规范", tapForToast(regist, R.id.next_step));
		type(regist, R.id.register_phone, "13900002002");
		assertEquals("请阅读服务协议", tapForToast(regist, R.id.next_step));
		assertNull(server.latestCode("13900002002"));
		server.addUser("13900002003", "pw", "old", 0, "北京");
		type(regist, R.id.register_phone, "13900002003");
		regist.findViewById(R.id.servicebox).performClick();
		assertEquals("该号码已注册", tapForToast(regist, R.id.next_step));
		assertNull(shadowOf(regist).getNextStartedActivity());

		// On the code screen, empty fields, differing passwords and a wrong code each keep it
		// open; the x prefix makes the code wrong while the passwords match again.
		Activity_IdentifyingCode code = codeScreen("13900002004");
		assertEquals("验证码或密码输入不能为空", tapForToast(code, R.id.verificationcodebtn));
		type(code, R.id.verification_code, server.latestCode("13900002004"));
		type(code, R.id.password, "secret1");
		type(code, R.id.repeatpwd, "secret2");
		assertEquals("两次输入的密码不一致", tapForToast(code, R.id.verificationcodebtn));
		type(code, R.id.verification_code, "x" + server.latestCode("13900002004"));
		type(code, R.id.repeatpwd, "secret1");
		assertEquals("验证码错误", tapForToast(code, R.id.verificationcodebtn));
		assertFalse(code.isFinishing());
	}

	@Test
	public void resendWorksAgainOnceTheCountdownEnds() throws Exception {
		String mobile = "13900002005";
		Activity_IdentifyingCode code = codeScreen(mobile);
		// Once a code is sent, the resend button is locked and shows the seconds left followed by
		// S.
		Button again = (Button) code.findViewById(R.id.againgetbtn);
		waitUntil(() -> !again.isClickable());
		assertTrue(again.getText().toString().matches("\\d+S"));
		// The screen's own Timer ticks on through its handler; start it 299 of its 300 seconds on.
		Field left = Activity_IdentifyingCode.class.getDeclaredField("vcodenum");
		left.setAccessible(true);
		left.setInt(code, 1);
		waitUntil(() -> again.isClickable());
		assertEquals("重新获取", again.getText().toString());

		// A resend sends a new code, different from the first, empties the code field and locks
		// the button for another countdown.
		String first = server.latestCode(mobile);
		assertEquals("验证码已经发到您的手机，请注意查收", tapForToast(code, R.id.againgetbtn));
		assertNotEquals(first, server.latestCode(mobile));
		assertEquals("", text(code, R.id.verification_code));
		waitUntil(() -> !again.isClickable());
	}
}
