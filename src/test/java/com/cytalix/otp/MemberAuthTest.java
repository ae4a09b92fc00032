/*
 * Checks MemberAuth against the Members server that the test server runs: password checks for a
 * known and an unknown id, then an OTP issued by getServiceOtp and read back from what the stub
 * recorded for member1, which is refused when altered, accepted once, and refused when reused.
 */
package com.cytalix.otp;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The Members sign-in calls that the integrated login module makes through MemberAuth (Members server stand-in, member1). */
public class MemberAuthTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void passwordAndOtpOfAMemberAreChecked() throws Exception {
		MemberAuth auth = new MemberAuth();
		assertTrue(auth.checkPasswordByID("member1", "member1234").getBoolean("result"));
		assertFalse(auth.checkPasswordByID("member1", "wrong").getBoolean("result"));
		// An unknown id still gives an answer, with USER set to -1.
		assertEquals(-1, auth.checkPasswordByID("nobody", "member1234").getInt("USER"));

		assertTrue(auth.getServiceOtp("member1", "sess-1", "127.0.0.1", 1).getBoolean("result"));
		String otp = TestServer.stub("members").getJSONObject("otps").getJSONObject("member1").getString("otp");
		assertFalse(auth.checkOtpByID("member1", 1, "x" + otp, false).getBoolean("result"));
		JSONObject ok = auth.checkOtpByID("member1", 1, otp, false);
		assertEquals("member1", ok.getString("USER"));
		assertFalse("an OTP is good once", auth.checkOtpByID("member1", 1, otp, false).getBoolean("result"));
	}
}
