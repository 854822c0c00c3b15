/*
 * Runs PaperOrder's binding, payment and H5 calls against the gateway, checking each status, the
 * phone's bound card list, the queried amount and the refusal of a repeated H5 request.
 */
package com.zaldavia.yibaoConfig;

import static org.junit.Assert.assertEquals;

import com.zaldavia.yibaoApi.GatewayTestBase;

import java.util.Map;

import org.junit.Test;

public class PaperOrderTest extends GatewayTestBase {

	@Test
	public void bindingThroughConfigsPaths() {
		// nanoTime gives a request number unlikely to repeat within the gateway's lifetime.
		String requestno = "PO" + System.nanoTime();
		Map bind = PaperOrder.authbindcardrequest(requestno, "13700000001", "PHONE", "6222021234567892001",
				"110101199001010000", "ID", "张三", "13700000001", "true", "2026-12-17 10:00:00", "COMMON_FOUR");
		assertEquals("TO_VALIDATE", bind.get("status"));
		assertEquals("TO_VALIDATE", PaperOrder.authbindcardresend(requestno).get("status"));
		assertEquals("SUCCESS", PaperOrder.authbindcardconfirm(requestno, gateway.smsCode(requestno)).get("status"));
		// The confirmed binding can be looked up again by the same requestno.
		assertEquals("SUCCESS", PaperOrder.authrecordquery(requestno).get("status"));
		assertEquals("[{\"cardtop\":\"622202\",\"cardlast\":\"2001\"}]",
				PaperOrder.authListquery("13700000001", "PHONE").get("cardlist"));
	}

	@Test
	public void paymentThroughConfigsPaths() {
		bindCard("13700000002", "6222021234567892002");
		String requestno = pay("13700000002", "622202", "2002").get("requestno");
		assertEquals("TO_VALIDATE", PaperOrder.bindcardpayresend(requestno).get("status"));
		assertEquals("SUCCESS", PaperOrder.bindcardconfirm(requestno, gateway.smsCode(requestno)).get("status"));
		assertEquals("0.01", PaperOrder.bindcardquery(requestno).get("amount"));
	}

	@Test
	public void h5payIsSent() {
		Map<String, String> pay = PaperOrder.h5pay("H5" + System.nanoTime());
		assertEquals("SUCCESS", pay.get("status"));
		assertEquals("10088886666", pay.get("merchantno"));
		// Sending the same requestno a second time is refused with ORDER_EXISTS.
		assertEquals("ORDER_EXISTS", PaperOrder.h5pay(pay.get("requestno")).get("errorcode"));
	}
}
