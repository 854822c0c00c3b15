/*
 * Tests payouts through RemittanceApi, which the JVM proxy settings route to the gateway: a good
 * reply is returned with its batch number and amount, a notification body verifies, and an altered
 * notification or a reply from a server without the right key yields an empty JSONObject rather
 * than an exception.
 */
package com.zaldavia.yibaoApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zaldavia.yibaoModel.RemittanceBean;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RemittanceApiTest extends GatewayTestBase {

	static JSONObject remit(String orderId) {
		RemittanceBean remittance = new RemittanceBean();
		remittance.setOrderId(orderId);
		remittance.setMoney("100.00");
		// The ampersand in the name puts XML escaping of the request on the tested path.
		remittance.setCardUserName("李四 & 王五");
		remittance.setCardNumber("6222021234567893001");
		remittance.setBankCode("ICBC");
		return RemittanceApi.remittance(remittance);
	}

	static MockHttpServletRequest notice(String body) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/remittance/notify");
		// The notification is the raw request body, which remittanceNotifyCreVerify reads from the
		// input stream, not a form parameter.
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		return request;
	}

	@Test
	public void payoutIsSignedSentAndItsReplyVerified() {
		JSONObject reply = remit("12345");
		assertEquals("1", reply.getString("ret_Code"));
		// The batch number is the day's yyyyMMdd plus seven characters: a five-digit order id gets
		// two random digits after it, while a thirteen-digit one keeps only its last seven.
		assertTrue(reply.getString("batch_No"),
				reply.getString("batch_No").matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "12345\\d{2}"));
		assertEquals("100.00", reply.getString("total_Amt"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1700042",
				remit("2026121700042").getString("batch_No"));
	}

	@Test
	public void notificationIsVerified() throws Exception {
		String batchNo = remit("23456").getString("batch_No");
		JSONObject notice = RemittanceApi.remittanceNotifyCreVerify(notice(gateway.remittanceNotice(batchNo)));
		assertEquals(batchNo, notice.getString("batch_No"));
		assertEquals("23456", notice.getString("order_Id"));
		assertEquals("打款成功", notice.getString("message"));
	}

	@Test
	public void alteredNotificationGivesAnEmptyResult() throws Exception {
		// message is part of the notification's signed text, so changing it breaks the hmac.
		String body = gateway.remittanceNotice(remit("34567").getString("batch_No")).replace("打款成功", "打款失败");
		assertTrue(RemittanceApi.remittanceNotifyCreVerify(notice(body)).isEmpty());
	}

	@Test
	public void replyFromAnotherServerGivesAnEmptyResult() throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] reply = "<data><cmd>TransferSingle</cmd><ret_Code>1</ret_Code><hmac>AAAA</hmac></data>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		other.start();
		// Moving the proxy port to the other server sends the payout there, and its hmac AAAA
		// cannot verify against the configured public key.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		try {
			assertTrue(remit("45678").isEmpty());
		} finally {
			// The proxy goes back to the gateway before later tests run.
			System.setProperty("http.proxyPort", String.valueOf(port));
			other.stop(0);
		}
	}
}
