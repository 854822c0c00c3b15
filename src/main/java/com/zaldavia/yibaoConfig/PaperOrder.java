/*
 * Builds parameter maps for paper-order gateway calls and passes each one, with an endpoint path,
 * to YeepayService.yeepayYOP. The calls cover card-binding authorization with its SMS confirm,
 * resend, record and list queries; bound-card pay confirm, resend and query; and an H5 pay
 * request. Every method is static and follows the same steps: get the path, start a new HashMap,
 * put merchantno from Config and the caller's arguments under fixed keys, and return yeepayYOP's
 * map unchanged. No state is kept between calls, so each method can be called on its own in any
 * order.
 */
package com.zaldavia.yibaoConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @Description: 易宝支付请求工具类
 */
public class PaperOrder {
    /**
     * 日志
     */
    private Logger log = Logger.getLogger(this.getClass());
	/**
	 * 授权绑卡请求
	 * @return
	 */
	public static Map authbindcardrequest(String requestno, String identityid, String identitytype, String cardno,
			String idcardno, String idcardtype, String username, String phone, String issms,String requesttime,String authtype) {
		// This path is a literal, unlike the other methods, which read theirs from Config, so
		// changing Config does not redirect this call.
		String url="/rest/v1.0/paperorder/unified/auth/request";
        // A new map per call keeps concurrent callers from sharing parameters.
        Map<String, String> map = new HashMap<String, String>();
        // The merchant number comes from Config under the key merchantno on every call, not from
        // MerchantEnvironment.
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        map.put("identityid", identityid);
        map.put("identitytype", identitytype);
        map.put("cardno", cardno);
        // HashMap accepts null values, so a null argument is stored as a null entry and passed to
        // yeepayYOP as it is.
        map.put("idcardno",idcardno);
        map.put("idcardtype", idcardtype);
        map.put("username", username);
        map.put("phone", phone);
        map.put("issms", issms);
        map.put("requesttime", requesttime);
        map.put("authtype", authtype);
        // The response map is returned exactly as yeepayYOP gives it, with no check of its
        // contents.
        Map yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	/**
	 * 授权绑卡确认短信
	 * @param requestno 请求号
	 * @param validatecode 验证码
	 * @return
	 */
	public static Map<String,String> authbindcardconfirm(String requestno, String validatecode) {
		// The path is looked up under authbindcardconfirmUri, and whatever Config returns for it
		// is used as the endpoint.
		String url=Config.getInstance().getValue("authbindcardconfirmUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        map.put("validatecode", validatecode);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	/**
	 * 授权绑卡重发短信
	 * @param requestno 请求号
	 * @return
	 */
	public static Map<String,String> authbindcardresend(String requestno) {
		// Same map shape as the confirm call but without validatecode, so requestno alone
		// identifies the request whose SMS is resent.
		String url=Config.getInstance().getValue("authbindcardresendUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	/**
	 * 授权绑卡记录查询
	 * @param requestno 请求号
	 * @return
	 */
	public static Map<String, String> authrecordquery(String requestno) {
		String url=Config.getInstance().getValue("authrecordqueryUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	/**
	 * 授权绑卡列表查询
	 * @param identityid 终端用户id
	 * @param identitytype 用户标识类型
	 * @return
	 */
	public static Map<String, String> authListquery(String identityid, String identitytype) {
		// This query is keyed by identityid and identitytype rather than by a requestno.
		String url=Config.getInstance().getValue("authListqueryUri");
        Map<String,String> map = new HashMap<String,String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("identityid", identityid);
        map.put("identitytype", identitytype);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}

	/**
	 * 快捷绑卡支付确认支付
	 * @param requestno 请求号
	 * @param validatecode 短信验证码
	 * @return
	 */
	public static Map<String, String> bindcardconfirm(String requestno, String validatecode) {
		// Carries the same two values as authbindcardconfirm but reads its path from the
		// bindcardconfirmUri key.
		String url=Config.getInstance().getValue("bindcardconfirmUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        map.put("validatecode", validatecode);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	/**
	 * 快捷绑卡支付重发短信
	 * @param requestno 请求号
	 * @return
	 */
	public static Map<String, String> bindcardpayresend(String requestno) {
		String url=Config.getInstance().getValue("bindcardpayresendUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	
	/**
	 * 快捷支付绑卡记录查询
	 * @param requestno 请求号
	 * @return
	 */
	public static Map<String, String> bindcardquery(String requestno) {
		// The Config key is bindcardpayqueryUri, which differs from the method name, so a rename
		// must follow the key, not the method.
		String url=Config.getInstance().getValue("bindcardpayqueryUri");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        Map<String,String> yopresponsemap = YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}
	
	
	/**
	 * 商家平台内支付请求-公众号/h5
	 * @param requestno
	 * @return
	 */
	public static Map<String, String> h5pay(String requestno) {
		// The key ends in url rather than the Uri suffix the other methods use.
		String url=Config.getInstance().getValue("h5payurl");
        Map<String, String> map = new HashMap<String, String>();
        map.put("merchantno", Config.getInstance().getValue("merchantno"));
        map.put("requestno", requestno);
        Map yopresponsemap=YeepayService.yeepayYOP(map, url);
        return yopresponsemap;
	}

}
