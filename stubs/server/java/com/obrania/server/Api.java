package com.obrania.server;

/*
 * Stand-in for the app's backend services: the state (games, gift packs and their codes, follows, feedback,
 * accounts, uploads) and the rule of every endpoint of the stand-in server. Seeded from /server-data.json;
 * every reply is computed from the state and the request.
 */

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

	static class Game {
		String gid, name, packageName, source, litpic, gameType, apkSize, info, downloadUrl, click_url;
		List<String> img;
		List<Map<String, String>> video;
	}

	static class Pack {
		String aid, gid, title, info, usage, starttime, endtime;
		int sent;
		List<String> codes;
	}

	static class Claim {
		String uid, aid, code;
	}

	static class Ad {
		String aid, key, title, litpic, image, info, click_url, ad_url;
	}

	static class Account {
		String account, password, usertype, uid, token, username, header_img;
	}

	static class Post {
		String id, tid, owner, username, litpic, title, img, time;
		Set<String> goods = new HashSet<String>();
	}

	static class Reply {
		String sid, author, username, content, reply, hashKey;
		boolean read;
	}

	static class Data {
		String voiceSentence;
		List<Game> games;
		List<Pack> packs;
		List<Claim> claims;
		List<String> hot, imgHot, rank;
		List<Map<String, String>> banners, messages;
		List<Ad> ads;
		List<Account> accounts;
		Map<String, List<String>> follows;
		List<Post> feedback;
		List<Reply> replies;
	}

	private Data data;
	private final List<String> errorLogs = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq;

	Api() {
		reset();
	}

	synchronized Object reset() {
		try (Reader in = new InputStreamReader(Api.class.getResourceAsStream("/server-data.json"),
				StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		errorLogs.clear();
		files.clear();
		seq = 100;
		return ok("");
	}

	synchronized List<String> errors() {
		return new ArrayList<String>(errorLogs);
	}

	synchronized String voiceSentence() {
		return data.voiceSentence;
	}

	synchronized Object handle(StubServer.Req r) {
		String key = who(r);
		switch (r.path) {
		case "/user":
		case "/click":
			// 回复内容客户端不看
			return ok("");
		case "/user/login":
			return login(r);
		case "/user/setAvatar":
			return setAvatar(r, key);
		case "/ad/getAdImage":
			for (Ad ad : data.ads) {
				if (ad.key.equals(r.get("key"))) {
					return StubServer.Raw.text("text/plain; charset=utf-8", ad.image);
				}
			}
			return StubServer.Raw.text("text/plain; charset=utf-8", "");
		case "/ad/download":
			for (Ad ad : data.ads) {
				if (ad.aid.equals(r.get("aid"))) {
					return m("ret", 0, "msg", "", "title", ad.title, "litpic", ad.litpic, "info", ad.info,
							"click_url", ad.click_url, "ad_url", ad.ad_url);
				}
			}
			return err(1, "活动不存在");
		case "/server/android_error":
			if (r.get("log") != null) {
				errorLogs.add(r.get("log"));
			}
			return ok("");
		case "/init":
			return home();
		case "/lika/getKaInfo":
			Pack p = pack(r.get("aid"));
			return p == null ? err(1, "礼包不存在") : kaInfo(p);
		case "/lika/getKa":
			return getKa(r, key);
		case "/lika/getCardList":
			return cardList(r, key);
		case "/html/gameInfo":
			return gameInfo(r, key);
		case "/html/gameFocus":
		case "/html/UNgameFocus":
			return focus(r, key, r.path.equals("/html/gameFocus"));
		case "/gameinfo/setList":
			return setList(r, key);
		case "/gameinfo/getList":
			return getList(r, key);
		case "/search/getRank":
			List<Object> rank = new ArrayList<Object>();
			for (String aid : data.rank) {
				Pack rp = pack(aid);
				rank.add(m("title", rp.title, "gamename", game(rp.gid).name, "surplus", surplus(rp),
						"alradySend", sent(rp), "aid", rp.aid));
			}
			return m("ret", 0, "msg", "", "info", rank);
		case "/search/getHot":
			return m("ret", 0, "msg", "", "info", hotList(data.hot), "imgHot", hotList(data.imgHot));
		case "/search/search":
			return search(r);
		case "/feedback/addComment":
			return addComment(r, key);
		case "/feedback/good":
			return good(r, key);
		case "/feedback/info":
			return feedbackInfo(r, key);
		case "/feedback/getReturnList":
			return returnList(r);
		case "/feedback/getNum":
			return m("ret", 0, "msg", "", "num", String.valueOf(data.feedback.size()));
		case "/message/systemList":
			return key == null ? badToken() : m("ret", 0, "msg", "", "list", data.messages);
		case "/message/getList":
			return userMessages(r, key);
		case "/share/opintion":
			return StubServer.Raw.text("text/html; charset=utf-8", "<html><head><title>意见反馈</title></head><body>"
					+ "<h3>意见反馈</h3><p>已有 " + data.feedback.size() + " 条反馈，欢迎告诉我们你的想法。</p></body></html>");
		default:
			if (r.path.startsWith("/page/")) {
				String name = r.path.substring(6);
				return StubServer.Raw.text("text/html; charset=utf-8", "<html><head><title>" + name
						+ "</title></head><body><p>" + name + "</p></body></html>");
			}
			byte[] f = files.get(r.path);
			return f != null ? new StubServer.Raw(200, "image/jpeg", f)
					: new StubServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------ users

	private static boolean anonymous(String usertype) {
		return usertype == null || usertype.isEmpty() || usertype.equals("app") || usertype.equals("null");
	}

	/** The user's key: the uid when logged in, "app:" + device id when anonymous, null when uid/token don't match. */
	private String who(StubServer.Req r) {
		String ut = r.get("usertype");
		if (anonymous(ut)) {
			return "app:" + r.get("appid");
		}
		Account a = account(r.get("uid"));
		return a != null && a.usertype.equals(ut) && a.token.equals(r.get("token")) ? a.uid : null;
	}

	private Account account(String uid) {
		for (Account a : data.accounts) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private static boolean loggedIn(String key) {
		return key != null && !key.startsWith("app:");
	}

	private Object needLogin(String key) {
		return key == null ? badToken() : loggedIn(key) ? null : err(3, "请先登录");
	}

	private Object login(StubServer.Req r) {
		String name = r.get("account"), pass = r.get("password");
		if (name == null || name.isEmpty() || pass == null || pass.isEmpty()) {
			return err(1, "请输入账号和密码");
		}
		for (Account a : data.accounts) {
			if (a.account.equals(name) && a.password.equals(pass)) {
				return m("ret", 0, "msg", "登录成功", "usertype", a.usertype, "uid", a.uid, "token", a.token,
						"username", a.username, "header_img", a.header_img);
			}
		}
		return err(1, "账号或密码错误");
	}

	private Object setAvatar(StubServer.Req r, String key) {
		Object refusal = needLogin(key);
		if (refusal != null) {
			return refusal;
		}
		byte[] img = r.files.get("avatar_big");
		if (img == null) {
			return err(1, "没有收到头像");
		}
		String path = "/avatar/" + key + "_" + (++seq) + ".jpg";
		files.put(path, img);
		Account a = account(key);
		a.header_img = "http://api.example" + path;
		return m("ret", 0, "msg", "上传成功", "header_img", a.header_img);
	}

	private String nameOf(String key, StubServer.Req r) {
		if (loggedIn(key)) {
			return account(key).username;
		}
		String appid = String.valueOf(r.get("appid"));
		return "游客" + appid.substring(Math.max(0, appid.length() - 4));
	}

	// ------------------------------------------------------------ games and packs

	private Game game(String gid) {
		for (Game g : data.games) {
			if (g.gid.equals(gid)) {
				return g;
			}
		}
		return null;
	}

	private Pack pack(String aid) {
		for (Pack p : data.packs) {
			if (p.aid.equals(aid)) {
				return p;
			}
		}
		return null;
	}

	private static String surplus(Pack p) {
		return String.valueOf(p.codes.size());
	}

	private String sent(Pack p) {
		int n = p.sent;
		for (Claim c : data.claims) {
			if (c.aid.equals(p.aid)) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	private Map<String, Object> homeCard(Pack p) {
		Game g = game(p.gid);
		return m("aid", p.aid, "litpic", g.litpic, "gamename", g.name, "title", p.title, "surplus", surplus(p),
				"alradySend", sent(p), "info", p.info);
	}

	private Object home() {
		List<Pack> news = new ArrayList<Pack>(data.packs);
		Collections.sort(news, new Comparator<Pack>() {
			@Override
			public int compare(Pack a, Pack b) {
				return b.starttime.compareTo(a.starttime);
			}
		});
		List<Pack> tops = new ArrayList<Pack>(data.packs);
		Collections.sort(tops, new Comparator<Pack>() {
			@Override
			public int compare(Pack a, Pack b) {
				return Integer.parseInt(sent(b)) - Integer.parseInt(sent(a));
			}
		});
		List<Object> newsList = new ArrayList<Object>(), topsList = new ArrayList<Object>();
		for (Pack p : news.subList(0, Math.min(10, news.size()))) {
			newsList.add(homeCard(p));
		}
		for (Pack p : tops.subList(0, Math.min(5, tops.size()))) {
			topsList.add(homeCard(p));
		}
		return m("ret", 0, "msg", "", "imgInfo", data.banners, "news", newsList, "tops", topsList);
	}

	private Object kaInfo(Pack p) {
		Game g = game(p.gid);
		return m("ret", 0, "msg", "", "id", p.aid, "gid", p.gid, "title", p.title, "gamename", g.name, "litpic",
				g.litpic, "starttime", p.starttime, "endtime", p.endtime, "surplus", surplus(p), "alradySend",
				sent(p), "info", p.info, "usage", p.usage);
	}

	private Object getKa(StubServer.Req r, String key) {
		Object refusal = needLogin(key);
		if (refusal != null) {
			return refusal;
		}
		Pack p = pack(r.get("aid"));
		if (p == null) {
			return err(1, "礼包不存在");
		}
		if (p.codes.isEmpty()) {
			return err(4, "礼包已领完");
		}
		for (Claim c : data.claims) {
			if (c.aid.equals(p.aid) && c.uid.equals(key)) {
				return err(5, "您已经领取过该礼包");
			}
		}
		Claim c = new Claim();
		c.uid = key;
		c.aid = p.aid;
		c.code = p.codes.remove(0);
		data.claims.add(c);
		return m("ret", 0, "msg", "领取成功", "code", c.code);
	}

	private Object cardList(StubServer.Req r, String key) {
		Object refusal = needLogin(key);
		if (refusal != null) {
			return refusal;
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = data.claims.size() - 1; i >= 0; i--) {
			Claim c = data.claims.get(i);
			if (c.uid.equals(key)) {
				Pack p = pack(c.aid);
				Game g = game(p.gid);
				long end = Long.parseLong(p.endtime);
				list.add(m("litpic", g.litpic, "is_time_end", end < System.currentTimeMillis() / 1000 ? 1 : 0,
						"code", c.code, "title", g.name + " " + p.title, "endtime_read",
						new SimpleDateFormat("yyyy-MM-dd").format(new Date(end * 1000))));
			}
		}
		return m("ret", 0, "msg", "", "list", page(list, r));
	}

	private Object gameInfo(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		Game g = game(r.get("gid"));
		if (g == null) {
			return err(1, "游戏不存在");
		}
		List<Object> ka = new ArrayList<Object>();
		int sum = 0;
		for (Pack p : data.packs) {
			if (p.gid.equals(g.gid)) {
				sum += Integer.parseInt(sent(p));
				ka.add(m("kid", p.aid, "title", p.title, "surplus", surplus(p), "alreadySend", sent(p), "info", p.info));
			}
		}
		List<String> follows = data.follows.get(key);
		int focus = follows != null && follows.contains(g.gid) ? 1 : 0;
		return m("ret", 0, "msg", "", "id", g.gid, "name", g.name, "litpic", g.litpic, "focus", focus, "gameType",
				g.gameType, "info", g.info, "apkSize", g.apkSize, "img", g.img, "downloadUrl", g.downloadUrl,
				"click_url", g.click_url, "ka", m("sum", String.valueOf(sum), "list", ka), "video", g.video);
	}

	private Object focus(StubServer.Req r, String key, boolean on) {
		Object refusal = needLogin(key);
		if (refusal != null) {
			return refusal;
		}
		Game g = game(r.get("gid"));
		if (g == null) {
			return err(1, "游戏不存在");
		}
		List<String> follows = data.follows.get(key);
		if (follows == null) {
			data.follows.put(key, follows = new ArrayList<String>());
		}
		follows.remove(g.gid);
		if (on) {
			follows.add(g.gid);
		}
		return ok(on ? "关注成功" : "已取消关注");
	}

	private Object setList(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		List<Map<String, String>> apps;
		try {
			apps = new Gson().fromJson(r.get("appList"), new TypeToken<List<Map<String, String>>>() {}.getType());
		} catch (RuntimeException e) {
			return err(1, "appList 格式错误");
		}
		List<Object> web = new ArrayList<Object>(), other = new ArrayList<Object>();
		Set<String> seen = new HashSet<String>();
		for (Map<String, String> app : apps == null ? new ArrayList<Map<String, String>>() : apps) {
			Game match = null;
			for (Game g : data.games) {
				if (g.packageName.equalsIgnoreCase(String.valueOf(app.get("packageName")))) {
					match = g;
				}
			}
			for (Game g : data.games) {
				if (match == null && g.name.equals(app.get("name"))) {
					match = g;
				}
			}
			if (match != null && seen.add(match.gid)) {
				(match.source.equals("web") ? web : other).add(m("id", match.gid, "gid", match.gid, "name",
						match.name, "litpic", match.litpic, "gameType", match.gameType, "packageName",
						match.packageName, "apkSize", match.apkSize));
			}
		}
		return m("ret", 0, "msg", "", "game_web", web, "game_360", other);
	}

	private Map<String, Object> phoneGame(Game g) {
		String lika = "0";
		for (Pack p : data.packs) {
			if (p.gid.equals(g.gid) && !p.codes.isEmpty()) {
				lika = "1";
			}
		}
		return m("gid", g.gid, "litpic", g.litpic, "name", g.name, "gameType", g.gameType, "packageName",
				g.packageName, "is_lika", lika, "apkSize", g.apkSize);
	}

	private Object getList(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		List<Object> phone = new ArrayList<Object>(), user = new ArrayList<Object>();
		List<Number> gids;
		try {
			gids = new Gson().fromJson(r.get("gameList"), new TypeToken<List<Number>>() {}.getType());
		} catch (RuntimeException e) {
			return err(1, "gameList 格式错误");
		}
		for (Number n : gids == null ? new ArrayList<Number>() : gids) {
			Game g = game(String.valueOf(n.longValue()));
			if (g != null) {
				phone.add(phoneGame(g));
			}
		}
		List<String> follows = data.follows.get(key);
		for (String gid : follows == null ? new ArrayList<String>() : follows) {
			user.add(phoneGame(game(gid)));
		}
		return m("ret", 0, "msg", "", "phone_game", phone, "user_game", user);
	}

	private List<Object> hotList(List<String> gids) {
		List<Object> list = new ArrayList<Object>();
		for (String gid : gids) {
			Game g = game(gid);
			list.add(m("name", g.name, "gid", g.gid, "litpic", g.litpic));
		}
		return list;
	}

	private Object search(StubServer.Req r) {
		String kw = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase();
		List<Object> games = new ArrayList<Object>(), cards = new ArrayList<Object>();
		for (Game g : data.games) {
			if (g.name.toLowerCase().contains(kw)) {
				games.add(m("aid", g.gid, "litpic", g.litpic, "name", g.name));
			}
		}
		for (Pack p : data.packs) {
			Game g = game(p.gid);
			String name = g.name + " " + p.title;
			if (name.toLowerCase().contains(kw)) {
				cards.add(m("id", p.aid, "attachtitle", name, "surplus", surplus(p), "alradySend", sent(p), "info", p.info,
						"litpic", g.litpic));
			}
		}
		return m("ret", 0, "msg", "", "game", games, "kainfo", cards);
	}

	// ------------------------------------------------------------ feedback and messages

	private Post post(String id) {
		for (Post p : data.feedback) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private Object addComment(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		String title = r.get("title");
		if (title == null || title.trim().isEmpty()) {
			return err(1, "内容不能为空");
		}
		if (title.length() > 140) {
			return err(1, "字数不能超过140个");
		}
		String sid = r.get("sid");
		if (sid != null && !sid.isEmpty()) {
			if (post(sid) == null) {
				return err(1, "反馈不存在");
			}
			Reply re = new Reply();
			re.sid = sid;
			re.author = key;
			re.username = nameOf(key, r);
			re.content = title;
			String hashKey = r.get("hash_key");
			re.hashKey = hashKey == null ? "" : hashKey;
			re.reply = re.hashKey.isEmpty() || r.get("floorName") == null ? "" : r.get("floorName");
			data.replies.add(re);
			return ok("回复成功");
		}
		Post p = new Post();
		p.id = String.valueOf(++seq);
		p.tid = r.get("tid") == null ? "1" : r.get("tid");
		p.owner = key;
		p.username = nameOf(key, r);
		p.litpic = loggedIn(key) ? account(key).header_img : "";
		p.title = title;
		p.img = "";
		byte[] image = r.files.get("image");
		if (image != null) {
			files.put("/upload/fb_" + p.id + ".jpg", image);
			p.img = "http://api.feedback.example/upload/fb_" + p.id + ".jpg";
		}
		p.time = now();
		data.feedback.add(p);
		return ok("反馈成功");
	}

	private Object good(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		Post p = post(r.get("sid"));
		if (p == null) {
			return err(1, "反馈不存在");
		}
		return p.goods.add(key) ? ok("点赞成功") : err(1, "您已经赞过了");
	}

	private List<Object> replies(String sid) {
		List<Object> list = new ArrayList<Object>();
		for (Reply re : data.replies) {
			if (re.sid.equals(sid)) {
				list.add(m("username", re.username, "reply", re.reply, "content", re.content, "sid", re.sid, "appid",
						re.author));
			}
		}
		return list;
	}

	private Object feedbackInfo(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		String tid = r.get("tid") == null ? "1" : r.get("tid");
		List<Object> list = new ArrayList<Object>();
		for (int i = data.feedback.size() - 1; i >= 0; i--) {
			Post p = data.feedback.get(i);
			if (p.tid.equals(tid)) {
				list.add(m("id", p.id, "litpic", p.litpic, "username", p.username, "title", p.title, "img", p.img,
						"time", p.time, "is_good", p.goods.contains(key) ? 1 : 0, "good",
						String.valueOf(p.goods.size()), "reply", replies(p.id)));
			}
		}
		return m("ret", 0, "msg", "", "num", String.valueOf(list.size()), "info", page(list, r));
	}

	private Object returnList(StubServer.Req r) {
		Post p = post(r.get("sid"));
		if (p == null) {
			return err(1, "反馈不存在");
		}
		if (r.get("id") != null) {
			// 从消息进入：这条反馈下的回复都算已读
			for (Reply re : data.replies) {
				if (re.sid.equals(p.id)) {
					re.read = true;
				}
			}
		}
		Map<String, Object> info = m("username", p.username, "img", p.img, "hash_key", p.owner, "title", p.title,
				"litpic", p.litpic);
		return m("ret", 0, "msg", "", "info", info, "list", page(replies(p.id), r));
	}

	private Object userMessages(StubServer.Req r, String key) {
		if (key == null) {
			return badToken();
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = data.replies.size() - 1; i >= 0; i--) {
			Reply re = data.replies.get(i);
			Post p = post(re.sid);
			if (!re.author.equals(key) && (key.equals(p.owner) || key.equals(re.hashKey))) {
				list.add(m("id", re.read ? "1" : "0", "sid", re.sid, "source_name", re.username, "content",
						re.content));
			}
		}
		return m("ret", 0, "msg", "", "list", page(list, r));
	}

	// ------------------------------------------------------------ helpers

	private static <T> List<T> page(List<T> all, StubServer.Req r) {
		int from = (Math.max(1, StubServer.parseInt(r.get("page"))) - 1) * 10;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + 10)));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> ok(String msg) {
		return m("ret", 0, "msg", msg);
	}

	private static Map<String, Object> err(int ret, String msg) {
		return m("ret", ret, "msg", msg);
	}

	private static Map<String, Object> badToken() {
		return err(2, "登录已失效，请重新登录");
	}
}
