/*
 * Stand-in for the billing server and the sign-in server, which can't be had here. JDK only: it
 * serves both on 127.0.0.1:18960, the billing paths under /pay/ and the sign-in paths under /user/.
 * It answers unpaid: orders stay pending and every result query says not paid, unless a test sets
 * paid. Accounts and saved payments live in memory.
 */
package com.app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
	public static final int PORT = 18960;

	/** Set only by a test's own call: result queries then answer paid. */
	public static volatile boolean paid = false;
	/** Every savePayInfo, in order. */
	public static final List<Map<String, String>> saves = new CopyOnWriteArrayList<Map<String, String>>();
	/** The last code sent to each phone. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	private static final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private static final Random random = new Random();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				synchronized (StubServer.class) {
					answer = answer(exchange.getRequestURI().getPath(), form(read(exchange.getRequestBody())));
				}
				byte[] body = answer.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static String answer(String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/pay/list":
			return new String(read(StubServer.class.getResourceAsStream("paylist.json")), "UTF-8");
		case "/pay/save":
			saves.add(p);
			return "0";
		case "/pay/orders":
			Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> save : saves) {
				if (save.get("accounts").equals(p.get("accounts"))) {
					orders.put(save.get("tradeNo"), save);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> order : orders.values()) {
				sb.append(sb.length() == 0 ? "" : ",").append("{\"tradeNo\":").append(quote(order.get("tradeNo")))
						.append(",\"ware\":").append(quote(order.get("ware"))).append(",\"fen\":").append(quote(order.get("fen")))
						.append(",\"payResultFlag\":").append(quote(order.get("payResultFlag"))).append('}');
			}
			return "[" + sb + "]";
		case "/pay/mo9":
			return "http://127.0.0.1:" + PORT + "/mo9/pay?invoice=" + URLEncoder.encode(p.get("invoice"), "UTF-8") + "&payerId="
					+ URLEncoder.encode(p.get("payerId"), "UTF-8") + "&amount=" + URLEncoder.encode(p.get("amount"), "UTF-8");
		case "/pay/order":
			return "{\"code\":-1,\"msg\":\"订单已提交，正在确认支付结果\"}";
		case "/pay/result":
			return paid ? "1" : "0";
		case "/pay/bill":
			return paid ? "0" : "1";
		case "/pay/sms":
			return "{\"code\":" + (paid ? 0 : 1) + ",\"billSend\":" + (paid ? 1 : 0) + "}";
		case "/user/regist":
		case "/user/fastRegist":
			Map<String, String> taken = accounts.get(p.get("userName"));
			if (taken != null) {
				return path.equals("/user/regist") ? reply(101, "用户名已存在", null) : reply(99, "", taken);
			}
			Map<String, String> account = new HashMap<String, String>();
			account.put("uid", Integer.toString(10000 + accounts.size()));
			account.put("userName", p.get("userName"));
			account.put("password", p.get("password"));
			accounts.put(p.get("userName"), account);
			return reply(100, "", account);
		case "/user/login":
			Map<String, String> user = accounts.get(p.get("userName"));
			if (user == null || !user.get("password").equals(p.get("password"))) {
				return reply(101, "用户名或密码错误", null);
			}
			user.put("token", UUID.randomUUID().toString());
			return reply(user.get("mobile") != null ? 100 : 99, "", user);
		case "/user/verifyUser":
			Map<String, String> known = accounts.get(p.get("userName"));
			return known == null ? reply(101, "账号不存在", null) : reply(100, "", known);
		case "/user/getCode":
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("phone"), code);
			System.out.println("verification code for " + p.get("phone") + ": " + code);
			return reply(100, "", null);
		case "/user/verifyCode":
		case "/user/verifyBackCode":
			if (p.get("code").equals(codes.get(p.get("phone")))) {
				for (Map<String, String> a : accounts.values()) {
					if (path.equals("/user/verifyCode") && p.get("token").equals(a.get("token"))) {
						a.put("mobile", p.get("phone"));
					}
				}
				return reply(100, "", null);
			}
			return reply(102, "验证码错误", null);
		case "/user/resetPassword":
			for (Map<String, String> a : accounts.values()) {
				if (a.get("uid").equals(p.get("uid"))) {
					a.put("password", p.get("password"));
					return reply(100, "", null);
				}
			}
			return reply(101, "账号不存在", null);
		}
		return "";
	}

	/** A sign-in answer: code, desc, and the user as msg (uid, token, userName, mobile). */
	private static String reply(int code, String desc, Map<String, String> user) {
		StringBuilder msg = new StringBuilder("{");
		if (user != null) {
			for (String key : new String[] { "uid", "token", "userName", "mobile" }) {
				if (user.get(key) != null) {
					msg.append(msg.length() == 1 ? "" : ",").append(quote(key)).append(':').append(quote(user.get(key)));
				}
			}
		}
		return "{\"code\":" + code + ",\"desc\":" + quote(desc) + ",\"msg\":" + msg + "}}";
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		in.close();
		return data.toByteArray();
	}
}
