package com.zaldavia.yibaoApi;

import com.zaldavia.yibaoConfig.YiBaoUrlEnvironment;
import com.zaldavia.yibaoModel.AuthBindCardBean;
import com.zaldavia.yibaoModel.CardPaymentBean;

import java.net.URL;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stub.YeepayGateway;

/** Starts the gateway stand-in on serverRoot's port, and points the JVM's HTTP proxy at it for payouts. */
public abstract class GatewayTestBase {
	protected static YeepayGateway gateway;
	protected static int port;

	@BeforeClass
	public static void startGateway() throws Exception {
		port = new URL(YiBaoUrlEnvironment.getInstance().getServerRoot()).getPort();
		gateway = YeepayGateway.start(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	/** A binding request with SMS through BindCardApi. */
	protected static Map<String, String> bindRequest(String phone, String cardno) {
		AuthBindCardBean card = new AuthBindCardBean();
		card.setPhone(phone);
		card.setBankCardNo(cardno);
		card.setIdCardNo("110101199001010000");
		card.setUserName("张三");
		card.setIssMs("true");
		return BindCardApi.authBindCardRequest(card);
	}

	/** A card bound under phone, confirmed with its SMS code. */
	protected static void bindCard(String phone, String cardno) {
		String requestno = bindRequest(phone, cardno).get("requestno");
		BindCardApi.authBindCardConfirm(gateway.smsCode(requestno), requestno);
	}

	/** A quick payment with SMS of 0.01 through RepaymentApi, naming the card by its first 6 and last 4 digits. */
	protected static Map<String, String> pay(String phone, String cardTop, String cardLast) {
		CardPaymentBean payment = new CardPaymentBean();
		payment.setUserPhone(phone);
		payment.setCardTop(cardTop);
		payment.setCardLast(cardLast);
		payment.setMoney("0.01");
		payment.setProductName("美容");
		payment.setIssMs("true");
		return RepaymentApi.cardPayment(payment);
	}
}
