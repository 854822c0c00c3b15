/*
 * Tests BindCardApi against the shared gateway: a request returns TO_VALIDATE with a fresh SMS
 * code, confirming with that code puts the card in the phone's list, a resend replaces the code,
 * and a wrong code, an unknown request number, a second confirm or an unreachable gateway each
 * come back as an error code rather than an exception.
 */
package com.zaldavia.yibaoApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import stub.YeepayGateway;

public class BindCardApiTest extends GatewayTestBase {

	@Test
	public void requestSendsSmsCodeUnderANewRequestNumber() {
		Map<String, String> bind = bindRequest("13800000001", "6222021234567890001");
		assertEquals("TO_VALIDATE", bind.get("status"));
		// RKBK01 + yyyyMMddHHmm + merchantno's last 4 + 6 random digits
		assertTrue(bind.get("requestno"), bind.get("requestno").matches("RKBK01\\d{12}6666\\d{6}"));
		assertEquals(6, gateway.smsCode(bind.get("requestno")).length());
	}

	@Test
	public void confirmWithTheSmsCodeBindsTheCardIntoTheList() {
		String requestno = bindRequest("13800000002", "6222021234567890002").get("requestno");
		assertEquals("SUCCESS", BindCardApi.authBindCardConfirm(gateway.smsCode(requestno), requestno).get("status"));
		assertEquals("[{\"cardtop\":\"622202\",\"cardlast\":\"0002\"}]", BindCardApi.authListQuery("13800000002").get("cardlist"));
		assertEquals("[]", BindCardApi.authListQuery("13800000009").get("cardlist"));
	}

	@Test
	public void resendReplacesTheCode() {
		String requestno = bindRequest("13800000003", "6222021234567890003").get("requestno");
		String first = gateway.smsCode(requestno);
		assertEquals("TO_VALIDATE", BindCardApi.authBindCardResend(requestno).get("status"));
		String second = gateway.smsCode(requestno);
		assertNotEquals(first, second);
		assertEquals("VALIDATECODE_ERROR", BindCardApi.authBindCardConfirm(first, requestno).get("errorcode"));
		assertEquals("SUCCESS", BindCardApi.authBindCardConfirm(second, requestno).get("status"));
	}

	@Test
	public void wrongCodeUnknownRequestAndConfirmedOrderAreRefused() {
		String requestno = bindRequest("13800000004", "6222021234567890004").get("requestno");
		String code = gateway.smsCode(requestno);
		// Chooses a code certain to differ from the real one, even if the gateway happened to
		// issue 000000.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("VALIDATECODE_ERROR", BindCardApi.authBindCardConfirm(wrong, requestno).get("errorcode"));
		// A refused confirm leaves nothing bound, so the list stays empty.
		assertEquals("[]", BindCardApi.authListQuery("13800000004").get("cardlist"));
		assertEquals("ORDER_NOT_FOUND", BindCardApi.authBindCardConfirm(code, "RKBK01unknown").get("errorcode"));
		assertEquals("SUCCESS", BindCardApi.authBindCardConfirm(code, requestno).get("status"));
		// A second confirm of a finished request is refused with ORDER_STATUS_ERROR instead of
		// succeeding again.
		assertEquals("ORDER_STATUS_ERROR", BindCardApi.authBindCardConfirm(code, requestno).get("errorcode"));
	}

	@Test
	public void callThatCannotReachTheGatewayGivesAnError() throws Exception {
		// With the gateway down the connection fails, and the call returns the error map with
		// errorcode FAILURE instead of throwing.
		gateway.stop();
		try {
			Map<String, String> list = BindCardApi.authListQuery("13800000005");
			assertEquals("FAILURE", list.get("errorcode"));
			assertTrue(list.get("errormsg"), list.get("errormsg").contains("Connect"));
		} finally {
			// Restarting on the same port in finally keeps a gateway up for the remaining tests
			// and for stopGateway.
			gateway = YeepayGateway.start(port);
		}
	}
}
