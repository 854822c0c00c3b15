/*
 * Signs a payout request with the first key in the merchant's PKCS12 store, posts the XML and
 * returns the reply's elements only after their hmac checks out; remittanceNotifyCreVerify puts a
 * notification body through the same check. Both checks run through verify, which parses the XML
 * with toJson, rebuilds the signed text with digestText and tests it against the configured public
 * key. The signed text is the named elements' values run together with no separator, so both sides
 * must use the same digest list in the same order.
 */
package com.zaldavia.yibaoConfig;

import com.alibaba.fastjson.JSONObject;
import com.cfca.util.pki.PKIException;
import com.yeepay.shade.org.springframework.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.util.StreamUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Payouts through Yeepay's group-transfer proxy: XML over HTTP, signed with the merchant's PFX
 * certificate, and the check of Yeepay's signed payout notifications.
 */
public class TtransferParamResolver {

	/**
	 * 单笔打款：按 digest 签名 xml，发往 host，并按 backDigest 验证应答
	 * @param xml 请求报文，含空的 hmac 元素
	 * @param digest 参与签名的元素名，以逗号分隔
	 * @param backDigest 应答中参与签名的元素名
	 * @param host 打款地址
	 * @return 应答的各元素
	 * @throws PKIException 证书、签名或验签失败
	 */
	public static JSONObject transferSingle(String xml, String digest, String backDigest, String host) throws PKIException {
		// The merchant settings give the PFX location and one password, which unlocks both the
		// store and its key.
		MerchantEnvironment merchant = MerchantEnvironment.getInstance();
		String hmac;
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			char[] password = merchant.getPfxPassword().toCharArray();
			// ResourceUtils.getURL accepts a classpath: location, a URL or a file path; the
			// finally closes the stream even when a wrong password makes load fail.
			InputStream in = ResourceUtils.getURL(merchant.getPfxPath()).openStream();
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			Enumeration<String> aliases = keyStore.aliases();
			// Only the first alias is read, so a store with several entries signs with whichever
			// one it lists first.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(aliases.nextElement(), password);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			// The signed text comes from the request before the hmac goes in; with digest
			// cmd,mer_Id,hmacKey it is the cmd text, the mer_Id text and the hmac key joined end
			// to end.
			signature.update(digestText(toJson(xml), digest).getBytes(StandardCharsets.UTF_8));
			hmac = Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException | IOException e) {
			throw new PKIException("签名失败: " + e.getMessage(), e);
		}
		String reply;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The request must hold the literal empty element <hmac></hmac>, which the Base64
			// signature fills; the rest of the XML goes out unchanged.
			out.write(xml.replace("<hmac></hmac>", "<hmac>" + hmac + "</hmac>").getBytes(StandardCharsets.UTF_8));
			out.close();
			// An error status from the server makes getInputStream throw, which comes out as
			// UncheckedIOException, not PKIException.
			reply = StreamUtils.copyToString(connection.getInputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return verify(reply, backDigest);
	}

	/**
	 * 打款异步通知：验证通知报文的 hmac
	 * @param request
	 * @return 通知的各元素
	 */
	public static JSONObject remittanceNotifyCreVerify(HttpServletRequest request) throws IOException, PKIException {
		// This list fixes the notification's signed text, so an edit to any listed field, message
		// for instance, makes the check fail.
		return verify(StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8), "cmd,mer_Id,batch_No,order_Id,status,message,hmacKey");
	}

	/** Checks the hmac of a reply or notice from Yeepay with Yeepay's public key. */
	private static JSONObject verify(String xml, String digest) throws PKIException {
		JSONObject json = toJson(xml);
		String hmac = json.getString("hmac");
		try {
			// The MIME decoder skips line breaks, so a key or hmac split over lines still decodes;
			// malformed Base64 throws IllegalArgumentException, caught below.
			byte[] key = Base64.getMimeDecoder().decode(MerchantEnvironment.getInstance().getYopPublicKeyValue());
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(digestText(json, digest).getBytes(StandardCharsets.UTF_8));
			// A missing hmac element or a signature that does not match drops through to the throw
			// after the try.
			if (hmac != null && signature.verify(Base64.getMimeDecoder().decode(hmac))) {
				return json;
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new PKIException("验签失败: " + e.getMessage(), e);
		}
		throw new PKIException("验签失败: hmac 不符", null);
	}

	/** The text of each named element in order, hmacKey standing for the merchant's hmacKey. */
	private static String digestText(JSONObject json, String digest) {
		StringBuilder sb = new StringBuilder();
		for (String name : digest.split(",")) {
			// Names are not trimmed, so a space after a comma names another element, and an
			// element absent from the XML adds the text null.
			sb.append("hmacKey".equals(name) ? MerchantEnvironment.getInstance().getHmacKey() : json.getString(name));
		}
		return sb.toString();
	}

	/** The child elements of the XML's root, by name. */
	private static JSONObject toJson(String xml) throws PKIException {
		// The ordered JSONObject keeps document order; a repeated element name keeps only its last
		// text, and a nested element gives all its descendants' text joined.
		JSONObject json = new JSONObject(true);
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					json.put(node.getNodeName(), node.getTextContent());
				}
			}
		} catch (Exception e) {
			throw new PKIException("报文无法解析: " + e.getMessage(), e);
		}
		return json;
	}
}
