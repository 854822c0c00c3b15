/*
 * Tests RepaymentApi on the gateway: a payment with a bound card is confirmed with its SMS code
 * and queried for status and amount, a resend gives a new code, an unbound card is refused,
 * decodeParams opens a payment notification, and a notification carrying another order's signature
 * throws SecurityException.
 */
package com.zaldavia.yibaoApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RepaymentApiTest extends GatewayTestBase {

	@Test
	public void paymentWithABoundCardIsConfirmedAndQueried() {
		// Each test first binds its own card under its own phone, since a payment must name a card
		// already bound to that phone.
		bindCard("13900000001", "6222021234567891001");
		Map<String, String> pay = pay("13900000001", "622202", "1001");
		String requestno = pay.get("requestno");
		assertEquals("TO_VALIDATE", pay.get("status"));
		assertEquals("SUCCESS", RepaymentApi.bindCardConfirm(gateway.smsCode(requestno), requestno).get("status"));
		Map<String, String> query = RepaymentApi.bindCardPayQuery(requestno, pay.get("yborderid"));
		assertEquals("SUCCESS", query.get("status"));
		assertEquals("0.01", query.get("amount"));
	}

	@Test
	public void resendGivesANewCode() {
		bindCard("13900000002", "6222021234567891002");
		String requestno = pay("13900000002", "622202", "1002").get("requestno");
		String first = gateway.smsCode(requestno);
		assertEquals("TO_VALIDATE", RepaymentApi.bindCardPayResend(requestno).get("status"));
		assertNotEquals(first, gateway.smsCode(requestno));
		assertEquals("SUCCESS", RepaymentApi.bindCardConfirm(gateway.smsCode(requestno), requestno).get("status"));
	}

	@Test
	public void paymentWithACardThatIsNotBoundIsRefused() {
		bindCard("13900000003", "6222021234567891003");
		assertEquals("CARD_NOT_BOUND", pay("13900000003", "622202", "9999").get("errorcode"));
		// Both a wrong last four and the right card under another phone count as not bound.
		assertEquals("CARD_NOT_BOUND", pay("13900000004", "622202", "1003").get("errorcode"));
	}

	@Test
	public void notificationIsDecrypted() throws Exception {
		bindCard("13900000005", "6222021234567891005");
		String requestno = pay("13900000005", "622202", "1005").get("requestno");
		RepaymentApi.bindCardConfirm(gateway.smsCode(requestno), requestno);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notify");
		// The notification arrives as the form parameter response, holding an A$B$C envelope.
		request.addParameter("response", gateway.paymentNotice(requestno));
		Map<String, String> params = RepaymentApi.decodeParams(request);
		assertEquals(requestno, params.get("requestno"));
		assertEquals("SUCCESS", params.get("status"));
	}

	@Test(expected = SecurityException.class)
	public void notificationWithAnotherOrdersSignatureIsRefused() throws Exception {
		bindCard("13900000006", "6222021234567891006");
		String[] first = gateway.paymentNotice(pay("13900000006", "622202", "1006").get("requestno")).split("\\$");
		String[] second = gateway.paymentNotice(pay("13900000006", "622202", "1006").get("requestno")).split("\\$");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notify");
		// The first envelope's key and text with the second's signature, made over a different
		// order, cannot pass the signature check.
		request.addParameter("response", first[0] + "$" + first[1] + "$" + second[2]);
		RepaymentApi.decodeParams(request);
	}
}
