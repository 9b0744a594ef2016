/*
 * Stand-in for the SDK's account/payment server (a sign-in and billing service, not rebuilt): a small
 * HTTP server on 127.0.0.1 (free port) that keeps accounts, SMS codes, tokens and orders in memory and
 * answers the paths the SDK calls (/user/*, /sms/send, /pay/recharge/*, /pay/order/unionCheck,
 * /sdk/tracker/log, /banner/*, /config/paycheck/*) with the JSON its callers read. start() sets the
 * JVM property "jzyx.server" to baseUrl(), which makes the SDK's SyncHttpClient send every request
 * here whatever the original host. Orders stay unpaid until a test calls markPaid(orderNo).
 * Request signatures ("sign") are ignored.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandinServer {

	public static final String PROPERTY = "jzyx.server";

	private static final class Account {
		String userid, loginCode, ext, pwdMd5, phone, type, nickname, idCode = "", faceUrl = "";
		int infoAge;
	}

	private static final class Session { Account account; long expire; }

	private static final class Sms { String code; long sentAt; boolean used; }

	private static final class Order { String orderNo; Map<String, String> params; boolean paid; }

	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> thirdAccounts = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<Map<String, String>> trackerLog = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> payCheckLog = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

	private int nextUserId = 100001;
	private int nextOrder = 1;
	private long tokenTtl = 30L * 24 * 3600;
	private int smsInterval = 60;
	private boolean idVerifyRequired = false;
	private String oneLoginPhone = "13800000000";
	private final String wxAppId = "wxstandin";
	private boolean weChatH5 = false;
	private boolean offerAlipay = true, offerWeixin = true, offerYsf = true;
	private String alipayTip = "", ysfTip = "";
	private boolean payCheckSet = false;
	private Integer payCheckData;

	private HttpServer server;
	private ExecutorService executor;

	// ---------------------------------------------------------------- lifecycle

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		System.setProperty(PROPERTY, baseUrl());
	}

	public synchronized void stop() {
		if (server == null) return;
		if (baseUrl().equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	public synchronized String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// ---------------------------------------------------------------- test-facing API

	/** Adds an account with a plain password (stored as its md5); loginCode null makes a phone account. Returns the userid. */
	public synchronized String addAccount(String loginCode, String password, String phone) {
		Account a = loginCode == null ? phoneAccount(phone) : newAccount("jz", loginCode);
		a.phone = phone;
		a.pwdMd5 = password == null ? null : md5(password);
		return a.userid;
	}

	/** The last SMS code sent to the phone, or null. */
	public synchronized String smsCode(String phone) {
		Sms s = smsCodes.get(phone);
		return s == null ? null : s.code;
	}

	/** The newest token issued to the user, or null. */
	public synchronized String tokenOf(String userid) {
		String found = null;
		for (Map.Entry<String, Session> e : sessions.entrySet()) if (e.getValue().account.userid.equals(userid)) found = e.getKey();
		return found;
	}

	public synchronized void expireToken(String token) {
		Session s = sessions.get(token);
		if (s != null) s.expire = now() - 1;
	}

	/** The user result object as a login would answer it (without a token), or null. */
	public synchronized JSONObject user(String loginCodeOrPhone) throws JSONException {
		Account a = find(loginCodeOrPhone);
		return a == null ? null : userResult(a, "", 0);
	}

	/** The (masked) id code the account's user results carry, as after a real-name binding. */
	public synchronized void setIdCode(String loginCodeOrPhone, String idCode) { find(loginCodeOrPhone).idCode = idCode; }

	public synchronized void setTokenTtl(long seconds) { tokenTtl = seconds; }

	public synchronized void setSmsInterval(int seconds) { smsInterval = seconds; }

	/** sdk_id_verify in every user result: true makes the SDK ask for real-name binding when id_code is blank. */
	public synchronized void setIdVerifyRequired(boolean required) { idVerifyRequired = required; }

	/** The phone whose account /user/gtOneLogin signs in. */
	public synchronized void setOneLoginPhone(String phone) { oneLoginPhone = phone; }

	/** true: WeChat orders are answered in the "wx_h5" form (credential.pay_url + referer_url). */
	public synchronized void setWeChatH5(boolean h5) { weChatH5 = h5; }

	/** Which channels /pay/recharge/paytips offers. */
	public synchronized void setPayChannels(boolean alipay, boolean weixin, boolean ysf) {
		offerAlipay = alipay;
		offerWeixin = weixin;
		offerYsf = ysf;
	}

	/** A tip for "alipay" or "ysf" (shown by the SDK: status 0); empty clears it. */
	public synchronized void setPayTip(String channel, String tip) {
		if ("alipay".equals(channel)) alipayTip = tip == null ? "" : tip;
		else ysfTip = tip == null ? "" : tip;
	}

	/** Answer of /config/paycheck: the amount to report, or null for an HTTP failure. Unset: the requested amount. */
	public synchronized void setPayCheckData(Integer data) {
		payCheckSet = true;
		payCheckData = data;
	}

	public synchronized void markPaid(String orderNo) {
		Order o = orders.get(orderNo);
		if (o == null) throw new IllegalArgumentException("no order " + orderNo);
		o.paid = true;
	}

	public synchronized boolean isPaid(String orderNo) {
		Order o = orders.get(orderNo);
		return o != null && o.paid;
	}

	public synchronized String lastOrderNo() {
		String last = null;
		for (String no : orders.keySet()) last = no;
		return last;
	}

	/** The form params the order was created with, or null. */
	public synchronized Map<String, String> order(String orderNo) {
		Order o = orders.get(orderNo);
		return o == null ? null : new HashMap<String, String>(o.params);
	}

	public List<Map<String, String>> trackerLog() { return snapshot(trackerLog); }

	/** Params of each /config/paycheck request, plus "appId" from the path. */
	public List<Map<String, String>> payCheckLog() { return snapshot(payCheckLog); }

	/** "METHOD /path" of every request, in order. */
	public List<String> requestLog() { return snapshot(requestLog); }

	// ---------------------------------------------------------------- dispatch

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			requestLog.add(ex.getRequestMethod() + " " + path);
			Map<String, String> p = params(ex);
			String authToken = ex.getRequestHeaders().getFirst("auth-token");
			if (path.equals("/banner/bg.png")) {
				send(ex, 200, "image/png", png(64, 16, 0x5B, 0x8B, 0xFF));
				return;
			}
			if (path.equals("/h5pay") || path.equals("/qrpay")) {
				send(ex, 200, "text/html;charset=utf-8", h5Page(p.get("order_no")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject body;
			synchronized (this) {
				body = route(path, p, authToken);
			}
			if (body == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject route(String path, Map<String, String> p, String authToken) throws IOException, JSONException {
		if (path.startsWith("/config/paycheck/")) return payCheck(path.substring("/config/paycheck/".length()), p);
		if (path.startsWith("/banner/") && path.endsWith("-banner.json")) {
			return new JSONObject().put("button_color", "#5B8BFF").put("url", baseUrl() + "/banner/bg.png").put("privacy", false);
		}
		switch (path) {
			case "/user/tokenVerifySdk": return tokenVerify(p);
			case "/user/login": return login(p);
			case "/user/phoneAccountCheck": return phoneAccountCheck(p);
			case "/sms/send": return smsSend(p);
			case "/user/phoneLogin": return phoneLogin(p, false);
			case "/user/loginReg": return phoneLogin(p, true);
			case "/user/phoneRegist": return phoneRegist(p);
			case "/user/gtOneLogin": return oneLogin(p);
			case "/user/thirdLogin": return thirdLogin(p);
			case "/user/fpCheckAccount": return fpCheckAccount(p);
			case "/user/fpCodeSend": return fpCodeSend(p);
			case "/user/fpResetPassword": return fpResetPassword(p);
			case "/user/phoneAccountBind": return phoneAccountBind(p, authToken);
			case "/user/modifyPassword": return modifyPassword(p, authToken, true);
			case "/user/modifyPasswordNotPwd": return modifyPassword(p, authToken, false);
			case "/user/identityBind": return identityBind(p, authToken);
			case "/pay/recharge/paytips": return payTips();
			case "/pay/recharge/order": return createOrder(p);
			case "/pay/recharge/orderStatus":
			case "/pay/order/unionCheck": return orderStatus(p);
			case "/sdk/tracker/log":
				trackerLog.add(p);
				return reply(0, "", null);
			default: return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject tokenVerify(Map<String, String> p) throws JSONException {
		Session s = sessions.get(str(p, "access_token"));
		if (s == null || !s.account.userid.equals(p.get("userid"))) return fail("登录信息无效，请重新登录");
		if (s.expire <= now()) return fail("登录已过期，请重新登录");
		return reply(0, "验证成功", userResult(s.account, str(p, "access_token"), s.expire));
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		Account a = find(p.get("loginCode"));
		if (a == null) return fail("账号不存在");
		if (a.pwdMd5 == null || !a.pwdMd5.equalsIgnoreCase(str(p, "password"))) return fail("密码错误");
		return issue(a, "登录成功");
	}

	private JSONObject phoneAccountCheck(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone");
		if (!isPhone(phone)) return fail("手机号格式错误");
		Account a = byPhone(phone);
		JSONObject r = new JSONObject().put("has_pwd", a != null && a.pwdMd5 != null ? 1 : 0).put("is_jz_account", a != null ? 1 : 0);
		return reply(0, "", r);
	}

	private JSONObject smsSend(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone");
		if (!isPhone(phone)) return fail("手机号格式错误");
		int size = str(p, "size").matches("\\d") ? Math.max(4, Math.min(8, Integer.parseInt(str(p, "size")))) : 4;
		return sendCode(phone, size);
	}

	/** rcode 0 = sent; rcode 2 with result.time = seconds left when a code went out less than smsInterval ago. */
	private JSONObject sendCode(String phone, int size) throws JSONException {
		Sms prev = smsCodes.get(phone);
		long left = prev == null ? 0 : prev.sentAt + smsInterval - now();
		if (left > 0) return reply(2, "验证码已发送，请稍后再试", new JSONObject().put("time", left));
		Sms s = new Sms();
		s.code = digits(size);
		s.sentAt = now();
		smsCodes.put(phone, s);
		return reply(0, "验证码已发送", new JSONObject().put("time", smsInterval));
	}

	/** A code is good once, for 10 minutes. */
	private boolean checkCode(String phone, String code) {
		Sms s = phone == null ? null : smsCodes.get(phone);
		if (s == null || s.used || code == null || !s.code.equals(code.trim()) || now() - s.sentAt > 600) return false;
		s.used = true;
		return true;
	}

	private JSONObject phoneLogin(Map<String, String> p, boolean register) throws JSONException {
		String phone = str(p, "phone");
		if (!isPhone(phone)) return fail("手机号格式错误");
		Account a = byPhone(phone);
		if (a == null && !register) return fail("该手机号未注册");
		if (!checkCode(phone, p.get("verifyCode"))) return fail("验证码错误");
		return issue(a == null ? phoneAccount(phone) : a, "登录成功");
	}

	private JSONObject phoneRegist(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone");
		String password = str(p, "password");
		if (!isPhone(phone)) return fail("手机号格式错误");
		if (badPassword(password)) return fail("密码长度应为6-32位");
		if (byPhone(phone) != null) return fail("该手机号已注册");
		if (!checkCode(phone, p.get("verifyCode"))) return fail("验证码错误");
		Account a = phoneAccount(phone);
		a.pwdMd5 = md5(password);
		return issue(a, "注册成功");
	}

	private JSONObject oneLogin(Map<String, String> p) throws JSONException {
		if (str(p, "token").isEmpty() || str(p, "process_id").isEmpty()) return fail("一键登录失败，请使用其他方式登录");
		Account a = byPhone(oneLoginPhone);
		return issue(a == null ? phoneAccount(oneLoginPhone) : a, "登录成功");
	}

	private JSONObject thirdLogin(Map<String, String> p) throws JSONException {
		String type = str(p, "type");
		String code = str(p, "code");
		String shortType = "weixin".equals(type) ? "wx" : "qq".equals(type) ? "qq" : "taptap".equals(type) ? "taptap" : null;
		if (shortType == null) return fail("不支持的登录方式");
		if (code.isEmpty()) return fail("授权失败，请重试");
		Account a = thirdAccounts.get(type + ":" + code);
		if (a == null) {
			a = newAccount(shortType, null);
			a.loginCode = shortType + "@" + a.userid;
			a.nickname = ("wx".equals(shortType) ? "微信用户" : "qq".equals(shortType) ? "QQ用户" : "TapTap用户") + a.userid;
			thirdAccounts.put(type + ":" + code, a);
		}
		return issue(a, "登录成功");
	}

	private JSONObject fpCheckAccount(Map<String, String> p) throws JSONException {
		Account a = find(p.get("loginCode"));
		if (a == null) return fail("账号不存在");
		JSONObject r = new JSONObject().put("phone_bind", a.phone == null ? 0 : 1).put("phone_fuzzy", a.phone == null ? "" : mask(a.phone));
		return reply(0, "", r);
	}

	private JSONObject fpCodeSend(Map<String, String> p) throws JSONException {
		Account a = find(p.get("loginCode"));
		if (a == null) return fail("账号不存在");
		if (a.phone == null) return fail("该账号未绑定手机号");
		return sendCode(a.phone, 6);
	}

	private JSONObject fpResetPassword(Map<String, String> p) throws JSONException {
		Account a = find(p.get("loginCode"));
		String password = str(p, "password");
		if (a == null) return fail("账号不存在");
		if (badPassword(password)) return fail("密码长度应为6-32位");
		if (!checkCode(a.phone, p.get("verifyCode"))) return fail("验证码错误");
		a.pwdMd5 = md5(password);
		return reply(0, "密码重置成功", null);
	}

	/** The session of the auth-token header, if it belongs to params' userid and has not expired. */
	private Session auth(Map<String, String> p, String authToken) {
		Session s = authToken == null ? null : sessions.get(authToken);
		if (s == null || s.expire <= now() || !s.account.userid.equals(p.get("userid"))) return null;
		return s;
	}

	private JSONObject phoneAccountBind(Map<String, String> p, String authToken) throws JSONException {
		Session s = auth(p, authToken);
		if (s == null) return fail("登录已过期，请重新登录");
		String phone = str(p, "phone");
		if (!isPhone(phone)) return fail("手机号格式错误");
		Account other = byPhone(phone);
		if (other != null && other != s.account) return fail("该手机号已绑定其他账号");
		if (!checkCode(phone, p.get("verifyCode"))) return fail("验证码错误");
		s.account.phone = phone;
		return reply(0, "绑定成功", userResult(s.account, authToken, s.expire));
	}

	private JSONObject modifyPassword(Map<String, String> p, String authToken, boolean needOld) throws JSONException {
		Session s = auth(p, authToken);
		if (s == null) return fail("登录已过期，请重新登录");
		if (needOld && (s.account.pwdMd5 == null || !s.account.pwdMd5.equalsIgnoreCase(md5(str(p, "oldPassword"))))) return fail("原密码错误");
		String password = str(p, "newPassword");
		if (badPassword(password)) return fail("密码长度应为6-32位");
		s.account.pwdMd5 = md5(password);
		return reply(0, needOld ? "密码修改成功" : "密码设置成功", userResult(s.account, authToken, s.expire));
	}

	private JSONObject identityBind(Map<String, String> p, String authToken) throws JSONException {
		Session s = auth(p, authToken);
		if (s == null) return fail("登录已过期，请重新登录");
		String name = str(p, "name").trim();
		String id = str(p, "idCode").trim().toUpperCase();
		if (name.isEmpty()) return fail("请输入真实姓名");
		LocalDate birth = null;
		try {
			// BASIC_ISO_DATE resolves strictly: 19990231 is refused.
			if (id.matches("\\d{17}[\\dX]")) birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException ignored) {
		}
		if (birth == null || birth.isAfter(LocalDate.now())) return fail("身份证号码格式错误");
		s.account.infoAge = Period.between(birth, LocalDate.now()).getYears();
		s.account.idCode = id.substring(0, 4) + "**********" + id.substring(14);
		String rdesc = s.account.infoAge < 18 ? "实名认证成功。您未满18周岁，游戏时间和充值将受到限制" : "实名认证成功";
		return reply(0, rdesc, userResult(s.account, authToken, s.expire));
	}

	// ---------------------------------------------------------------- payment

	private JSONObject payTips() throws JSONException {
		JSONObject r = new JSONObject();
		if (offerAlipay) r.put("alipay", new JSONObject().put("status", alipayTip.isEmpty() ? 1 : 0).put("tips", alipayTip));
		if (offerWeixin) r.put("weixin", new JSONObject().put("status", 1).put("tips", ""));
		if (offerYsf) r.put("ysfpay", new JSONObject().put("status", ysfTip.isEmpty() ? 1 : 0).put("tips", ysfTip));
		return reply(0, "", r);
	}

	private JSONObject createOrder(Map<String, String> p) throws JSONException {
		String channel = str(p, "channel");
		BigDecimal amount = str(p, "amount").matches("\\d+(\\.\\d+)?") ? new BigDecimal(str(p, "amount")) : BigDecimal.ZERO;
		if (amount.signum() <= 0) return fail("充值金额错误");
		if (byUserId(p.get("userid")) == null) return fail("用户不存在，请重新登录");
		if ("wx".equals(channel) && weChatH5) channel = "wx_h5";
		Order o = new Order();
		o.orderNo = "JZ" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
		o.params = p;
		JSONObject r = reply(0, "下单成功", null).put("order_no", o.orderNo).put("channel", channel);
		switch (channel) {
			case "alipay":
				r.put("credential", new JSONObject().put("order_info", "out_trade_no=" + o.orderNo + "&total_amount=" + amount.toPlainString()
						+ "&subject=" + URLEncoder.encode(str(p, "title"), StandardCharsets.UTF_8)));
				break;
			case "wx": {
				String prepay = "wx" + hex(12), nonce = hex(16), stamp = String.valueOf(now());
				JSONObject c = new JSONObject().put("appId", wxAppId).put("partnerid", "1900000001").put("prepayid", prepay)
						.put("nonceStr", nonce).put("timeStamp", stamp).put("package", "Sign=WXPay");
				c.put("sign", md5("appid=" + wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid=" + prepay
						+ "&timestamp=" + stamp).toUpperCase());
				r.put("credential", c);
				break;
			}
			case "wx_h5":
				r.put("credential", new JSONObject().put("pay_url", baseUrl() + "/h5pay?order_no=" + o.orderNo)).put("referer_url", baseUrl());
				break;
			case "ysf":
				r.put("appPayRequest", new JSONObject().put("tn", digits(21)));
				break;
			case "qrcode":
				r.put("url", baseUrl() + "/qrpay?order_no=" + o.orderNo).put("union_type", new JSONArray().put("alipay").put("wx"));
				break;
			default:
				return fail("不支持的支付方式");
		}
		orders.put(o.orderNo, o);
		return r;
	}

	/** rcode 0 (with result) only for a paid order. */
	private JSONObject orderStatus(Map<String, String> p) throws JSONException {
		Order o = orders.get(str(p, "order_no"));
		if (o == null) return fail("订单不存在");
		if (!o.paid) return reply(1, "订单未支付", null);
		return reply(0, "支付成功", new JSONObject().put("order_no", o.orderNo).put("status", 1).put("amount", str(o.params, "amount")));
	}

	/** data = the amount to report: as set by setPayCheckData, else the requested amount; null answers HTTP 500. */
	private JSONObject payCheck(String appId, Map<String, String> p) throws IOException, JSONException {
		Map<String, String> logged = new HashMap<String, String>(p);
		logged.put("appId", appId);
		payCheckLog.add(logged);
		Integer data = payCheckData;
		if (!payCheckSet) data = str(p, "amount").matches("-?\\d{1,9}") ? Integer.valueOf(str(p, "amount")) : null;
		if (data == null) throw new IOException("paycheck failed");
		return reply(0, "", null).put("data", data.intValue());
	}

	private static String h5Page(String orderNo) {
		String no = orderNo == null ? "" : orderNo.replaceAll("[^0-9A-Za-z]", "");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
				+ "<p>订单号：" + no + "</p><p>请在微信中完成支付</p></body></html>";
	}

	// ---------------------------------------------------------------- helpers

	private Account newAccount(String type, String loginCode) {
		Account a = new Account();
		a.userid = String.valueOf(nextUserId++);
		a.type = type;
		a.loginCode = loginCode;
		a.ext = "jz" + a.userid;
		a.nickname = "玩家" + a.userid;
		accounts.add(a);
		return a;
	}

	private Account phoneAccount(String phone) {
		Account a = newAccount("phone", phone);
		a.phone = phone;
		return a;
	}

	private Account find(String loginCodeOrPhone) {
		if (loginCodeOrPhone == null) return null;
		for (Account a : accounts) if (loginCodeOrPhone.equals(a.loginCode)) return a;
		return byPhone(loginCodeOrPhone);
	}

	private Account byPhone(String phone) {
		for (Account a : accounts) if (phone != null && phone.equals(a.phone)) return a;
		return null;
	}

	private Account byUserId(String userid) {
		for (Account a : accounts) if (a.userid.equals(userid)) return a;
		return null;
	}

	/** A new token valid for tokenTtl seconds, and the full user result. */
	private JSONObject issue(Account a, String rdesc) throws JSONException {
		Session s = new Session();
		s.account = a;
		s.expire = now() + tokenTtl;
		String token = hex(16);
		sessions.put(token, s);
		return reply(0, rdesc, userResult(a, token, s.expire));
	}

	private JSONObject userResult(Account a, String token, long expire) throws JSONException {
		return new JSONObject().put("userid", a.userid).put("token", token).put("login_code", a.loginCode)
				.put("login_code_ext", a.ext).put("expire_time", expire).put("account_type", a.type)
				.put("nickname", a.nickname).put("id_code", a.idCode).put("telphone_set", a.phone == null ? "" : mask(a.phone))
				.put("face_url", a.faceUrl).put("has_pwd", a.pwdMd5 == null ? 0 : 1)
				.put("sdk_id_verify", idVerifyRequired).put("info_age", a.infoAge);
	}

	private static JSONObject reply(int rcode, String rdesc, JSONObject result) throws JSONException {
		JSONObject o = new JSONObject().put("rcode", rcode).put("rdesc", rdesc);
		if (result != null) o.put("result", result);
		return o;
	}

	private static JSONObject fail(String rdesc) throws JSONException {
		return reply(1, rdesc, null);
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static <T> List<T> snapshot(List<T> list) {
		synchronized (list) {
			return new ArrayList<T>(list);
		}
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static boolean badPassword(String password) {
		return password.length() < 6 || password.length() > 32;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static String mask(String phone) {
		return phone.replaceAll("^([0-9]{3})([0-9]{4})([0-9]{4})", "$1****$3");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A solid-colour RGB PNG: signature, IHDR, one IDAT (each row: filter byte 0 + pixels), IEND. */
	private static byte[] png(int width, int height, int r, int g, int b) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(z);
		for (int y = 0; y < height; y++) {
			deflate.write(0);
			for (int x = 0; x < width; x++) deflate.write(new byte[] {(byte) r, (byte) g, (byte) b});
		}
		deflate.close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
