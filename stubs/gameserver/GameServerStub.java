/* Stand-in for the game's own web server (server time, gift codes, the limited-time event and its
 * leaderboard, account ids, friends' backups, purchase logs, pack sales, purchase verification):
 * a plain HTTP server on 127.0.0.1 that keeps what it is sent in memory until stop(). A request is
 * routed by the file name at the end of its path. The game's requests carry the form field data,
 * encrypted with the project's AssetCipher, whose plain text holds values joined with '-'
 * (HttpPostTask.join); the replies are JSON encrypted the same way. The purchase check
 * (iap_verify.php) is a plain form with a plain JSON reply. */
package gameserver;

import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zensarel.game.fw.utils.AssetCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GameServerStub {
	private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
	/** Rank limits of the event reward tiers: rank 1, ranks 2-10, ranks 11-100. */
	private static final int[] EVENT_RANKS = {1, 10, 100};
	/** Cash (type 1) or coins (type 0) for each tier. */
	private static final int[][] EVENT_REWARDS = {{1, 100}, {1, 30}, {0, 2000}};
	private static final int LEADERBOARD_SIZE = 50;
	private static HttpServer server;

	/** The codes this stand-in accepts, each once: code -> {gift type, amount}. */
	private final Map<String, int[]> giftCodes = new HashMap<>();
	private final Set<String> usedCodes = new HashSet<>();
	/** The pack sale it serves, until the event week ends: its name and {pack id, extra percent} pairs. */
	private final String saleName = "Weekly sale";
	private final int[][] salePacks = {{1, 50}, {3, 30}};
	/** Signed-in user key ("za_" + player id) -> account id. */
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, String> names = new HashMap<>();
	/** Account id -> the setup sent with its last event score (its backup for friends). */
	private final Map<String, String> setups = new HashMap<>();
	/** Event id -> account id -> {score, posts}. */
	private final Map<Integer, Map<String, int[]>> scores = new HashMap<>();
	private final Set<String> claimedRewards = new HashSet<>();
	private final List<String> purchaseLogs = new ArrayList<>();
	private int nextAccountId = 1001;

	private GameServerStub() {
		giftCodes.put("1234567", new int[] {0, 50});
		giftCodes.put("7654321", new int[] {1, 5000});
		giftCodes.put("2024365", new int[] {0, 200});
	}

	/**
	 * Starts a fresh stand-in on 127.0.0.1:port (0 takes a free port) and returns its port, which
	 * HttpPostTask.serverUrl must name.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		if (AssetCipher.getInstance() == null) {
			AssetCipher.init();
		}
		final GameServerStub stub = new GameServerStub();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", stub::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			if (name.equals("iap_verify.php")) {
				reply = verifyPurchase(form(body)).toString();
			} else {
				String data = form(body).get("data");
				JSONObject json = answer(name, data == null ? "" : AssetCipher.getInstance().decrypt(data));
				reply = json == null ? null : AssetCipher.getInstance().encrypt(json.toString());
			}
		} catch (Exception e) {
			reply = AssetCipher.getInstance().encrypt("{\"code\":\"1\"}");
		}
		byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject answer(String name, String data) throws Exception {
		String[] v = data.split("-");
		switch (name) {
		case "time.php":
			return ok(new JSONObject().put("time", format(System.currentTimeMillis())).put("version", "1.0.0"));
		case "giftcode.php":
			return checkGiftCode(data.substring(data.lastIndexOf('-') + 1));
		case "account.php":
			return ok(new JSONObject().put("accountId", account(data.split("-", 3))));
		case "event.php":
			return ok(currentEvent());
		case "event_reward.php":
			return ok(claimReward(v[0], Integer.parseInt(v[1])));
		case "event_score.php":
			return ok(postScore(data.split("-", 5)));
		case "event_list.php":
			return ok(leaderboard(v[0], Integer.parseInt(v[1])));
		case "iap_log.php":
			purchaseLogs.add(data);
			return new JSONObject().put("code", "0");
		case "check.php":
			return new JSONObject().put("code", "0").put("result", "false");
		case "pack.php":
			return ok(new JSONObject().put("name", saleName).put("end_time", format(eventEnd(eventId()))).put("pack", new JSONArray(salePacks)));
		case "friends.php":
			return new JSONObject().put("code", "0").put("result", backups(data.split(",")));
		default:
			return null;
		}
	}

	private static JSONObject ok(Object result) throws Exception {
		return new JSONObject().put("code", "0").put("result", result);
	}

	/** Status 0 gives the code's gift; 2 a code already used; 3 an unknown code. */
	private JSONObject checkGiftCode(String code) throws Exception {
		int[] gift = giftCodes.get(code);
		String status = gift == null ? "3" : usedCodes.add(code) ? "0" : "2";
		return new JSONObject().put("status", status).put("type", String.valueOf(gift == null ? 0 : gift[0]))
				.put("value", String.valueOf(gift == null ? 0 : gift[1]));
	}

	/** {account id, user key, name}: a known user keeps its id, a new one gets the next. */
	private String account(String[] v) {
		String id = accounts.get(v[1]);
		if (id == null) {
			id = String.valueOf(nextAccountId++);
			accounts.put(v[1], id);
		}
		if (v.length > 2 && v[2].length() > 0) {
			names.put(id, v[2]);
		}
		return id;
	}

	/** The event runs a week at a time; its id is the week's number since the epoch. */
	private static int eventId() {
		return (int) (System.currentTimeMillis() / WEEK_MS);
	}

	private static long eventEnd(int eventId) {
		return (eventId + 1) * WEEK_MS;
	}

	private JSONObject currentEvent() throws Exception {
		int id = eventId();
		JSONArray rewards = new JSONArray();
		for (int[] r : EVENT_REWARDS) {
			rewards.put(new JSONArray().put(reward(r)));
		}
		// events.txt has the missions 0 to 2
		return new JSONObject().put("event_id", id).put("end_time", format(eventEnd(id))).put("mission_id", id % 3)
				.put("rank_type", 0).put("ranks", new JSONArray(EVENT_RANKS)).put("rewards", rewards);
	}

	private static JSONObject reward(int[] r) throws Exception {
		return new JSONObject().put("type", r[0]).put("quantity", r[1]).put("id", -1);
	}

	/** {account, event id, score, plays, setup}: the last score posted counts. */
	private JSONObject postScore(String[] v) throws Exception {
		int eventId = Integer.parseInt(v[1]);
		Map<String, int[]> board = scores.computeIfAbsent(eventId, k -> new HashMap<>());
		int[] entry = board.computeIfAbsent(v[0], k -> new int[2]);
		entry[0] = Integer.parseInt(v[2]);
		entry[1]++;
		if (v.length > 4) {
			setups.put(v[0], v[4]);
		}
		return new JSONObject().put("rank", rank(board, v[0])).put("score", entry[0]).put("played", entry[1]);
	}

	/** 1 + the number of higher scores; 0 when the account posted none. */
	private static int rank(Map<String, int[]> board, String account) {
		int[] entry = board.get(account);
		if (entry == null) {
			return 0;
		}
		int rank = 1;
		for (int[] other : board.values()) {
			if (other[0] > entry[0]) {
				rank++;
			}
		}
		return rank;
	}

	private JSONObject leaderboard(String account, int eventId) throws Exception {
		Map<String, int[]> board = scores.getOrDefault(eventId, new HashMap<>());
		List<String> ids = new ArrayList<>(board.keySet());
		ids.sort((a, b) -> board.get(b)[0] - board.get(a)[0]);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < ids.size() && i < LEADERBOARD_SIZE; i++) {
			String id = ids.get(i);
			rows.put(new JSONObject().put("account_id", id).put("rank", rank(board, id))
					.put("user_name", names.getOrDefault(id, "Player " + id)).put("score", (long) board.get(id)[0]));
		}
		return new JSONObject().put("rank", rank(board, account)).put("leaderboard", rows);
	}

	/**
	 * Claimed 1 hands out the reward of a finished event the account scored in, once; 2 after
	 * that; 0 while the event runs or when the account did not score.
	 */
	private JSONObject claimReward(String account, int eventId) throws Exception {
		Map<String, int[]> board = scores.get(eventId);
		if (eventId >= eventId() || board == null || !board.containsKey(account)) {
			return new JSONObject().put("claimed", 0);
		}
		if (!claimedRewards.add(account + ":" + eventId)) {
			return new JSONObject().put("claimed", 2);
		}
		int rank = rank(board, account);
		JSONArray rewards = new JSONArray();
		for (int i = 0; i < EVENT_RANKS.length; i++) {
			if (rank <= EVENT_RANKS[i]) {
				rewards.put(reward(EVENT_REWARDS[i]));
				break;
			}
		}
		return new JSONObject().put("claimed", 1).put("oldRank", rank).put("oldScore", board.get(account)[0])
				.put("oldRewards", rewards);
	}

	/**
	 * The setups the social stand-in's friends who play (com.facebook.GraphRequest.PLAYING_FRIENDS,
	 * in that order) posted from their own devices: rank;hero;hero level;gun;gun level.
	 */
	private static final String[] FRIEND_SETUPS = {"6;4;3;3;3", "4;1;2;1;2", "8;11;3;5;3"};

	/** The setups kept from the score posts of the accounts asked for, and the friends' own. */
	private JSONArray backups(String[] ids) throws Exception {
		for (int i = 0; i < FRIEND_SETUPS.length; i++) {
			setups.putIfAbsent(GraphRequest.PLAYING_FRIENDS[i][0], FRIEND_SETUPS[i]);
		}
		JSONArray result = new JSONArray();
		for (String id : ids) {
			if (setups.containsKey(id)) {
				result.put(new JSONObject().put("facebookid", id).put("data", setups.get(id)));
			}
		}
		return result;
	}

	/** No purchase token is known here, so every complete request is answered "invalid" (3). */
	private static JSONObject verifyPurchase(Map<String, String> form) throws Exception {
		boolean complete = form.containsKey("package") && form.containsKey("sku") && form.containsKey("token");
		return new JSONObject().put("error_code", complete ? 3 : 99);
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	/** The form ServerTimeTask.parseTime reads, in this machine's time zone. */
	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
	}
}
