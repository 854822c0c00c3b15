/*
 * Runs one whole flow against the YeepayGateway test server: binds a card and confirms it with the
 * SMS code read back from the gateway, lists the phone's cards, pays with that card, confirms and
 * queries the payment, then makes one payout, printing each result.
 */
package com.zaldavia.example;

import com.zaldavia.yibaoApi.BindCardApi;
import com.zaldavia.yibaoApi.RemittanceApi;
import com.zaldavia.yibaoApi.RepaymentApi;
import com.zaldavia.yibaoConfig.YiBaoUrlEnvironment;
import com.zaldavia.yibaoModel.AuthBindCardBean;
import com.zaldavia.yibaoModel.CardPaymentBean;
import com.zaldavia.yibaoModel.RemittanceBean;

import java.net.URL;
import java.util.Map;

import stub.YeepayGateway;

/**
 * The README's example: binds a card with the SMS code, pays with it, queries the payment and makes
 * one payout, against the gateway stand-in started on serverRoot's port.
 */
public class PaymentExample {

	public static void main(String[] args) throws Exception {
		// The gateway listens on the configured serverRoot's own port, so the YOP calls reach it
		// without further settings.
		int port = new URL(YiBaoUrlEnvironment.getInstance().getServerRoot()).getPort();
		YeepayGateway gateway = YeepayGateway.start(port);
		// RemittanceApi posts to Yeepay's fixed address: the JVM's proxy brings the call to the gateway.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			AuthBindCardBean card = new AuthBindCardBean();
			card.setPhone("13800000000");
			card.setBankCardNo("6222021234567890123");
			card.setIdCardNo("110101199001010000");
			card.setUserName("张三");
			card.setIssMs("true");
			Map<String, String> bind = BindCardApi.authBindCardRequest(card);
			System.out.println("bind request:  " + bind);
			String requestno = bind.get("requestno");
			// Only the gateway knows the code it issued for this requestno, so the confirm step
			// reads it through smsCode.
			System.out.println("bind confirm:  " + BindCardApi.authBindCardConfirm(gateway.smsCode(requestno), requestno));
			System.out.println("bound cards:   " + BindCardApi.authListQuery("13800000000").get("cardlist"));

			CardPaymentBean payment = new CardPaymentBean();
			payment.setUserPhone("13800000000");
			payment.setCardTop("622202");
			// These are the first six and last four digits of the card bound above; other digits
			// would name a card not bound to this phone.
			payment.setCardLast("0123");
			payment.setMoney("0.01");
			payment.setProductName("美容");
			payment.setIssMs("true");
			Map<String, String> pay = RepaymentApi.cardPayment(payment);
			System.out.println("payment:       " + pay);
			requestno = pay.get("requestno");
			System.out.println("pay confirm:   " + RepaymentApi.bindCardConfirm(gateway.smsCode(requestno), requestno));
			// The query takes both the merchant's requestno and the yborderid from the payment
			// reply.
			System.out.println("payment query: " + RepaymentApi.bindCardPayQuery(requestno, pay.get("yborderid")));

			RemittanceBean remittance = new RemittanceBean();
			remittance.setOrderId("10001");
			remittance.setMoney("0.01");
			remittance.setCardUserName("张三");
			remittance.setCardNumber("6222021234567890123");
			remittance.setBankCode("ICBC");
			System.out.println("payout:        " + RemittanceApi.remittance(remittance));
		} finally {
			// Stopping in finally frees the port even when a call throws.
			gateway.stop();
		}
	}
}
