package backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints of the backend stand-in and its in-memory state (see Backend). Every call is
 * synchronized on this object, so requests see each other's changes in order.
 */
final class Api {
	/** Same key and IV as the app's DES3Utils (protocol encoding of the values marked (enc)). */
	private static final String DES_KEY = "melmetixAgentApp24ByteK!";
	private static final String DES_IV = "mlmx2015";

	private static final Pattern SIGN = Pattern.compile("[0-9a-fA-F]{32}");
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern ID_NUMBER = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

	private interface Endpoint {
		JSONObject answer(Request r) throws Failure, JSONException;
	}

	/** A refused request: answered with success false and this message. */
	private static final class Failure extends Exception {
		Failure(String message) {
			super(message);
		}
	}

	private final String baseUrl;
	private final Map<String, String> methods = new HashMap<>();
	private final Map<String, Endpoint> endpoints = new HashMap<>();

	private final List<JSONObject> areas = new ArrayList<>();
	private final List<JSONObject> statuses = new ArrayList<>();
	private final List<JSONObject> houses = new ArrayList<>();
	private final List<String> banners = new ArrayList<>();
	private final List<JSONObject> versions = new ArrayList<>();
	private final List<JSONObject> agents = new ArrayList<>();
	private final List<JSONObject> customers = new ArrayList<>();
	/** agentId -> house ids, oldest first. */
	private final Map<Integer, List<Integer>> collections = new HashMap<>();
	/** agentId -> (house id -> visit time), oldest visit first. */
	private final Map<Integer, LinkedHashMap<Integer, String>> history = new HashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	/** phone -> {code, typeCode} of the last code sent. */
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int uploadCount;

	Api(String baseUrl, JSONObject seed) throws JSONException {
		this.baseUrl = baseUrl;
		addAll(areas, seed.getJSONArray("areas"));
		addAll(statuses, seed.getJSONArray("statuses"));
		addAll(houses, seed.getJSONArray("houses"));
		addAll(versions, seed.getJSONArray("versions"));
		addAll(agents, seed.getJSONArray("agents"));
		addAll(customers, seed.getJSONArray("customers"));
		JSONArray b = seed.getJSONArray("banners");
		for (int i = 0; i < b.length(); i++) {
			banners.add(b.getString(i));
		}
		JSONArray c = seed.getJSONArray("collections");
		for (int i = 0; i < c.length(); i++) {
			collectionsOf(c.getJSONObject(i).getInt("agentId")).add(c.getJSONObject(i).getInt("houseId"));
		}
		List<JSONObject> visits = new ArrayList<>();
		addAll(visits, seed.getJSONArray("history"));
		Collections.sort(visits, Comparator.comparing(v -> v.optString("time")));
		for (JSONObject v : visits) {
			historyOf(v.getInt("agentId")).put(v.getInt("houseId"), v.getString("time"));
		}

		route("GET", "/memmber/findUserVerifyCode.action", this::verifyCode);
		route("POST", "/memmber/userRegister.action", this::register);
		route("POST", "/memmber/userLogin.action", this::login);
		route("GET", "/memmber/getPreUserInfo.action", this::userInfo);
		route("POST", "/memmber/preUserModif.action", this::modifyUser);
		route("POST", "/memmber/modifyUserPassword.action", this::modifyPassword);
		route("POST", "/memmber/findUserPassword.action", this::findPassword);
		route("POST", "/memmber/certificationAgentUser.action", this::certify);
		route("POST", "/memmber/doAppFeedback.action", this::feedback);
		route("GET", "/view/prehouse/findAreaList.action", this::areaList);
		route("GET", "/view/prehouse/findHouseAgentList.action", this::houseList);
		route("GET", "/view/prehouse/getHouseAgentDetail.action", this::houseDetail);
		route("GET", "/prehouse/findHouseAgentInfo.action", this::houseInfo);
		route("POST", "/view/prehouse/addRecomment.action", this::addRecommend);
		route("GET", "/view/prehouse/findStatusList.action", this::statusList);
		route("GET", "/view/prehouse/myCustomerList.action", this::customerList);
		route("GET", "/view/prehouse/findCustomerDetail.action", this::customerDetail);
		route("GET", "/view/prehouse/findFocusImage.action", this::focusImages);
		route("POST", "/view/prehouse/addCollection.action", this::addCollection);
		route("POST", "/view/prehouse/deleteCollection.action", this::deleteCollection);
		route("GET", "/view/prehouse/getCollection.action", this::collectionList);
		route("POST", "/view/prehouse/addHistory.action", this::addHistory);
		route("POST", "/view/prehouse/deleteHistory.action", this::deleteHistory);
		route("GET", "/view/prehouse/getHistory.action", this::historyList);
		route("GET", "/view/system/getMaxVersion.action", this::maxVersion);
	}

	private void route(String method, String path, Endpoint endpoint) {
		methods.put(path, method);
		endpoints.put(path, endpoint);
	}

	/** The answer to one call, or null for a path the server does not have. */
	synchronized JSONObject call(String method, String path, Request r) throws JSONException {
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null) {
			return null;
		}
		try {
			if (!methods.get(path).equals(method)) {
				throw new Failure("请求方式错误");
			}
			String sign = r.get("sign");
			if (sign == null || !SIGN.matcher(sign).matches()) {
				throw new Failure("签名错误");
			}
			JSONObject answer = endpoint.answer(r);
			answer.put("success", true);
			return answer;
		} catch (Failure f) {
			return new JSONObject().put("success", false).put("message", f.getMessage());
		}
	}

	synchronized String codeFor(String phone) {
		String[] code = codes.get(phone);
		return code == null ? null : code[0];
	}

	synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	// ---------------------------------------------------------------- members

	private JSONObject verifyCode(Request r) throws Failure, JSONException {
		String phone = phone(decoded(r, "telephone"));
		String type = required(r, "typeCode");
		if ("2".equals(type)) {
			if (agentByPhone(phone) != null) {
				throw new Failure("该手机号已注册");
			}
		} else if ("1".equals(type)) {
			if (agentByPhone(phone) == null) {
				throw new Failure("该手机号未注册");
			}
		} else {
			throw new Failure("验证码类型错误");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, type });
		System.out.println("[backend stand-in] verification code for " + phone + " (typeCode " + type + "): " + code);
		return message("验证码已发送");
	}

	private JSONObject register(Request r) throws Failure, JSONException {
		String phone = phone(decoded(r, "telephone"));
		String password = decoded(r, "password");
		if (password.isEmpty()) {
			throw new Failure("密码不能为空");
		}
		if (agentByPhone(phone) != null) {
			throw new Failure("该手机号已注册");
		}
		checkCode(phone, "2", r.get("verifyCode"));
		int id = 0;
		for (JSONObject a : agents) {
			id = Math.max(id, a.getInt("id"));
		}
		JSONObject agent = new JSONObject().put("id", id + 1).put("telephone", phone).put("password", password)
				.put("nickName", "").put("realName", "").put("sex", "").put("email", "").put("address", "")
				.put("companyName", "").put("faceUrl", "").put("status", 0);
		agents.add(agent);
		codes.remove(phone);
		return message("注册成功");
	}

	private JSONObject login(Request r) throws Failure, JSONException {
		String phone = decodedOrNull(r.get("telephone"));
		String password = decodedOrNull(r.get("password"));
		JSONObject agent = phone == null ? null : agentByPhone(phone);
		if (agent == null || password == null || !password.equals(agent.getString("password"))) {
			throw new Failure("用户名或密码错误");
		}
		JSONObject user = new JSONObject().put("id", agent.getInt("id")).put("faceUrl", url(agent.getString("faceUrl")))
				.put("nickName", agent.getString("nickName")).put("telephone", phone);
		return message("登录成功").put("AgentUser", user);
	}

	private JSONObject userInfo(Request r) throws Failure, JSONException {
		JSONObject agent = agentByPhone(decoded(r, "telephone"));
		if (agent == null) {
			throw new Failure("用户不存在");
		}
		JSONObject user = new JSONObject();
		for (String key : new String[] { "id", "telephone", "nickName", "realName", "sex", "email", "address",
				"companyName", "status" }) {
			user.put(key, agent.get(key));
		}
		user.put("faceUrl", url(agent.getString("faceUrl")));
		return new JSONObject().put("preUser", user);
	}

	private JSONObject modifyUser(Request r) throws Failure, JSONException {
		JSONObject agent = agentById(intParam(r, "id"));
		if (agent == null) {
			throw new Failure("用户不存在");
		}
		if (r.multipart) {
			byte[] avatar = r.files.get("avatarFile");
			if (avatar == null || avatar.length == 0) {
				throw new Failure("请选择头像");
			}
			String name = "upload/avatar-" + agent.getInt("id") + "-" + (++uploadCount) + ".jpg";
			uploads.put(name, avatar);
			agent.put("faceUrl", name);
			return message("头像上传成功").put("avatarUrl", url(name));
		}
		String email = r.get("email");
		if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
			throw new Failure("邮箱格式不正确");
		}
		for (String key : new String[] { "nickName", "realName", "email", "address", "sex", "companyName" }) {
			if (r.get(key) != null) {
				agent.put(key, r.get(key));
			}
		}
		return message("修改成功");
	}

	private JSONObject modifyPassword(Request r) throws Failure, JSONException {
		JSONObject agent = agentByPhone(decoded(r, "telephone"));
		if (agent == null) {
			throw new Failure("用户不存在");
		}
		if (!decoded(r, "oldPassword").equals(agent.getString("password"))) {
			throw new Failure("原始密码错误");
		}
		String password = decoded(r, "newPassword");
		if (password.isEmpty()) {
			throw new Failure("新密码不能为空");
		}
		agent.put("password", password);
		return message("密码修改成功");
	}

	private JSONObject findPassword(Request r) throws Failure, JSONException {
		String phone = phone(decoded(r, "telephone"));
		JSONObject agent = agentByPhone(phone);
		if (agent == null) {
			throw new Failure("该手机号未注册");
		}
		checkCode(phone, "1", r.get("verifyCode"));
		String password = decoded(r, "newPassword");
		if (password.isEmpty()) {
			throw new Failure("新密码不能为空");
		}
		agent.put("password", password);
		codes.remove(phone);
		return message("密码重置成功");
	}

	private JSONObject certify(Request r) throws Failure, JSONException {
		JSONObject agent = agentById(intParam(r, "id"));
		if (agent == null) {
			throw new Failure("用户不存在");
		}
		if (agent.getInt("status") == 1) {
			throw new Failure("认证信息审核中，请勿重复提交");
		}
		if (agent.getInt("status") == 2) {
			throw new Failure("认证已通过，请勿重复认证");
		}
		String realName = urlDecoded(r, "realName");
		String bank = urlDecoded(r, "bank");
		String bankUserName = urlDecoded(r, "bankUserName");
		String idNumber = decoded(r, "IDNumber");
		String bankAccount = decoded(r, "bankAccount");
		if (realName.isEmpty() || bank.isEmpty() || bankUserName.isEmpty() || bankAccount.isEmpty()) {
			throw new Failure("认证信息不完整");
		}
		if (!ID_NUMBER.matcher(idNumber).matches()) {
			throw new Failure("身份证号格式不正确");
		}
		byte[] front = r.files.get("IDFrontUrl");
		byte[] back = r.files.get("IDBackUrl");
		if (front == null || front.length == 0 || back == null || back.length == 0) {
			throw new Failure("请上传身份证正反面照片");
		}
		int id = agent.getInt("id");
		String frontName = "upload/id-front-" + id + "-" + (++uploadCount) + ".jpg";
		String backName = "upload/id-back-" + id + "-" + (++uploadCount) + ".jpg";
		uploads.put(frontName, front);
		uploads.put(backName, back);
		agent.put("realName", realName).put("status", 1);
		agent.put("certification", new JSONObject().put("IDNumber", idNumber).put("bank", bank)
				.put("bankAccount", bankAccount).put("bankUserName", bankUserName)
				.put("IDFrontUrl", frontName).put("IDBackUrl", backName));
		return message("提交成功，认证信息审核中");
	}

	private JSONObject feedback(Request r) throws Failure, JSONException {
		JSONObject agent = agentById(intParam(r, "agentUserId"));
		if (agent == null) {
			throw new Failure("请先登录");
		}
		String text = r.get("feedBack");
		if (text == null || text.trim().isEmpty()) {
			throw new Failure("反馈内容不能为空");
		}
		feedback.add(new JSONObject().put("agentUserId", agent.getInt("id")).put("feedBack", text).put("time", now()));
		return message("提交成功");
	}

	// ---------------------------------------------------------------- houses

	private JSONObject areaList(Request r) throws Failure, JSONException {
		int city = intParam(r, "cityId");
		JSONArray list = new JSONArray();
		for (JSONObject a : areas) {
			if (a.getInt("cityId") == city) {
				list.put(new JSONObject().put("id", a.getInt("id")).put("value", a.getString("value")));
			}
		}
		if (list.length() == 0) {
			throw new Failure("该城市暂无区域");
		}
		return new JSONObject().put("areaList", list);
	}

	private JSONObject houseList(Request r) throws Failure, JSONException {
		int area = intParam(r, "areaId");
		int sort = intParam(r, "sortType");
		int page = intParam(r, "pageNo");
		int count = intParam(r, "pageCount");
		if (page < 1 || count < 1 || sort < 0 || sort > 4) {
			throw new Failure("参数错误");
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject h : houses) {
			if (area == 0 || h.getInt("areaId") == area) {
				found.add(h);
			}
		}
		Comparator<JSONObject> byId = Comparator.comparingInt(h -> h.optInt("id"));
		Comparator<JSONObject> order;
		switch (sort) {
		case 1:
			order = Comparator.comparingInt((JSONObject h) -> -h.optInt("commission")).thenComparing(byId);
			break;
		case 2:
			order = Comparator.comparingInt((JSONObject h) -> h.optInt("commission")).thenComparing(byId);
			break;
		case 3:
			order = Comparator.comparingInt((JSONObject h) -> -h.optInt("price")).thenComparing(byId);
			break;
		case 4:
			order = Comparator.comparingInt((JSONObject h) -> h.optInt("price")).thenComparing(byId);
			break;
		default:
			order = byId;
		}
		Collections.sort(found, order);
		JSONArray list = new JSONArray();
		long from = (long) (page - 1) * count;
		for (long i = from; i < found.size() && i < from + count; i++) {
			list.put(houseItem(found.get((int) i)));
		}
		return new JSONObject().put("agentHouseList", list);
	}

	private JSONObject houseDetail(Request r) throws Failure, JSONException {
		JSONObject h = house(intParam(r, "houseId"));
		String user = r.get("userId");
		int userId = user == null || user.isEmpty() ? 0 : intParam(r, "userId");
		JSONObject area = areaOf(h);
		JSONObject base = new JSONObject().put("id", h.getInt("id")).put("subject", h.getString("name"))
				.put("areaId", new JSONObject().put("id", area.getInt("id")).put("value", area.getString("value")))
				.put("openAtDes", h.getString("openAtDes")).put("housePrice", h.getInt("price"))
				.put("sellAddress", h.getString("address")).put("propertyType", h.getString("propertyType"))
				.put("mapX", h.getDouble("mapX")).put("mapY", h.getDouble("mapY")).put("thumb", url(h.getString("thumb")));
		JSONObject agent = new JSONObject().put("id", h.getInt("id")).put("commission", h.getInt("commission"))
				.put("isCollection", collectionsOf(userId).contains(h.getInt("id")) ? 1 : 0).put("houseBaseId", base);
		JSONArray plans = new JSONArray();
		JSONArray p = h.getJSONArray("plans");
		for (int i = 0; i < p.length(); i++) {
			plans.put(new JSONObject().put("src", url(p.getJSONObject(i).getString("src")))
					.put("roomStr", p.getJSONObject(i).getString("roomStr")));
		}
		return new JSONObject().put("houseAgentDetail", new JSONObject().put("preAgent", agent).put("houseTypeImage", plans));
	}

	private JSONObject houseInfo(Request r) throws Failure, JSONException {
		JSONObject h = house(intParam(r, "houseId"));
		JSONObject info = new JSONObject().put("houseAgentId", h.getInt("id")).put("houseName", h.getString("name"))
				.put("subject", h.getString("name")).put("address", h.getString("address"))
				.put("openAtDes", h.getString("openAtDes")).put("introduction", h.getString("introduction"));
		return new JSONObject().put("houseAgentInfo", info);
	}

	private JSONObject addRecommend(Request r) throws Failure, JSONException {
		JSONObject h = house(intParam(r, "houseId"));
		JSONObject agent = agentById(intParam(r, "agentId"));
		if (agent == null) {
			throw new Failure("请先登录");
		}
		if (!decoded(r, "agentTelephone").equals(agent.getString("telephone"))) {
			throw new Failure("经纪人信息不符");
		}
		String name = r.get("customerName");
		if (name == null || name.trim().isEmpty()) {
			throw new Failure("客户姓名不能为空");
		}
		String phone = decoded(r, "customerTelephone");
		if (!PHONE.matcher(phone).matches()) {
			throw new Failure("客户手机号格式不正确");
		}
		int id = 0;
		for (JSONObject c : customers) {
			if (c.getInt("houseId") == h.getInt("id") && c.getString("customerTelephone").equals(phone)) {
				throw new Failure("该客户已报备过此楼盘");
			}
			id = Math.max(id, c.getInt("id"));
		}
		customers.add(new JSONObject().put("id", id + 1).put("agentId", agent.getInt("id")).put("houseId", h.getInt("id"))
				.put("customerName", name.trim()).put("customerTelephone", phone).put("status", 181)
				.put("recommendTime", now()).put("guideTime", "").put("transactionTime", "").put("payTime", "")
				.put("transactionPrice", 0).put("commission", 0).put("agentName", r.get("agentName")));
		return message("报备成功").put("customerId", id + 1);
	}

	private JSONObject statusList(Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject s : statuses) {
			list.put(new JSONObject().put("id", s.getInt("id")).put("value", s.getString("value")));
		}
		return new JSONObject().put("statusList", list);
	}

	private JSONObject customerList(Request r) throws Failure, JSONException {
		int agentId = intParam(r, "agentId");
		int houseId = intParam(r, "houseId");
		int statusId = intParam(r, "statusId");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : customers) {
			if (c.getInt("agentId") == agentId && (houseId == 0 || c.getInt("houseId") == houseId)
					&& (statusId == 0 || c.getInt("status") == statusId)) {
				found.add(c);
			}
		}
		// newest report first
		Collections.sort(found, Comparator.comparing((JSONObject c) -> c.optString("recommendTime")).reversed()
				.thenComparing(Comparator.comparingInt((JSONObject c) -> c.optInt("id")).reversed()));
		JSONArray list = new JSONArray();
		for (JSONObject c : found) {
			JSONObject h = house(c.getInt("houseId"));
			// the list screens read the customer's status from houseBaseId.areaId
			JSONObject base = new JSONObject().put("id", h.getInt("id")).put("subject", h.getString("name"))
					.put("areaId", status(c.getInt("status")));
			list.put(new JSONObject().put("id", c.getInt("id")).put("customerName", c.getString("customerName"))
					.put("customerTelephone", c.getString("customerTelephone")).put("commission", c.get("commission"))
					.put("transactionTime", c.getString("transactionTime"))
					.put("houseAgentId", new JSONObject().put("id", h.getInt("id")).put("houseBaseId", base)));
		}
		return new JSONObject().put("customerList", list);
	}

	private JSONObject customerDetail(Request r) throws Failure, JSONException {
		int id = intParam(r, "customerId");
		for (JSONObject c : customers) {
			if (c.getInt("id") == id) {
				JSONObject detail = new JSONObject().put("id", id).put("customerName", c.getString("customerName"))
						.put("customerTelephone", c.getString("customerTelephone"))
						.put("remark", house(c.getInt("houseId")).getString("name"))
						.put("transactionPrice", c.get("transactionPrice")).put("commission", c.get("commission"))
						.put("status", status(c.getInt("status")));
				for (String key : new String[] { "recommendTime", "guideTime", "transactionTime", "payTime" }) {
					detail.put(key, c.getString(key));
				}
				detail.put("recommendAgentId", new JSONObject().put("id", c.getInt("agentId")).put("status", c.getInt("status")));
				return new JSONObject().put("customer", detail);
			}
		}
		throw new Failure("客户不存在");
	}

	private JSONObject focusImages(Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (String b : banners) {
			list.put(new JSONObject().put("houseImageUrl", url(b)));
		}
		return new JSONObject().put("houseImageList", list);
	}

	private JSONObject addCollection(Request r) throws Failure, JSONException {
		int houseId = house(intParam(r, "houseId")).getInt("id");
		List<Integer> mine = collectionsOf(loggedIn(r));
		if (mine.contains(houseId)) {
			throw new Failure("已收藏该楼盘");
		}
		mine.add(houseId);
		return message("收藏成功");
	}

	private JSONObject deleteCollection(Request r) throws Failure, JSONException {
		int houseId = house(intParam(r, "houseId")).getInt("id");
		if (!collectionsOf(loggedIn(r)).remove(Integer.valueOf(houseId))) {
			throw new Failure("未收藏该楼盘");
		}
		return message("已取消收藏");
	}

	private JSONObject collectionList(Request r) throws Failure, JSONException {
		List<Integer> mine = new ArrayList<>(collectionsOf(intParam(r, "angentId")));
		Collections.reverse(mine); // newest first
		JSONArray list = new JSONArray();
		for (int houseId : mine) {
			list.put(houseItem(house(houseId)));
		}
		return new JSONObject().put("agentCollectionList", list);
	}

	private JSONObject addHistory(Request r) throws Failure, JSONException {
		int houseId = house(intParam(r, "houseId")).getInt("id");
		LinkedHashMap<Integer, String> mine = historyOf(loggedIn(r));
		mine.remove(houseId); // a new visit moves the house to the front
		mine.put(houseId, now());
		return message("添加成功");
	}

	private JSONObject deleteHistory(Request r) throws Failure, JSONException {
		int houseId = intParam(r, "houseId");
		if (historyOf(loggedIn(r)).remove(houseId) == null) {
			throw new Failure("浏览记录不存在");
		}
		return message("删除成功");
	}

	private JSONObject historyList(Request r) throws Failure, JSONException {
		LinkedHashMap<Integer, String> visits = historyOf(intParam(r, "angentId"));
		List<Integer> mine = new ArrayList<>(visits.keySet());
		Collections.reverse(mine); // newest visit first
		JSONArray list = new JSONArray();
		for (int houseId : mine) {
			list.put(houseItem(house(houseId)).put("visitTime", visits.get(houseId)));
		}
		return new JSONObject().put("agentHistoryList", list);
	}

	private JSONObject maxVersion(Request r) throws Failure, JSONException {
		String type = required(r, "deviceType");
		for (JSONObject v : versions) {
			if (v.getString("deviceType").equals(type)) {
				return new JSONObject().put("data",
						new JSONObject().put("version", v.getString("version")).put("url", url(v.getString("url"))));
			}
		}
		throw new Failure("暂无版本信息");
	}

	// ---------------------------------------------------------------- helpers

	private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	private List<Integer> collectionsOf(int agentId) {
		List<Integer> list = collections.get(agentId);
		if (list == null) {
			list = new ArrayList<>();
			collections.put(agentId, list);
		}
		return list;
	}

	private LinkedHashMap<Integer, String> historyOf(int agentId) {
		LinkedHashMap<Integer, String> map = history.get(agentId);
		if (map == null) {
			map = new LinkedHashMap<>();
			history.put(agentId, map);
		}
		return map;
	}

	private static JSONObject message(String text) throws JSONException {
		return new JSONObject().put("message", text);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** An absolute URL on this server for a path it serves; "" stays "". */
	private String url(String path) {
		return path == null || path.isEmpty() ? "" : baseUrl + "/" + path;
	}

	private JSONObject houseItem(JSONObject h) throws JSONException {
		return new JSONObject().put("houseAgentId", h.getInt("id")).put("houseName", h.getString("name"))
				.put("address", h.getString("address")).put("commission", h.getInt("commission"))
				.put("price", h.getInt("price")).put("thumb", url(h.getString("thumb")));
	}

	private JSONObject house(int id) throws Failure, JSONException {
		for (JSONObject h : houses) {
			if (h.getInt("id") == id) {
				return h;
			}
		}
		throw new Failure("楼盘不存在");
	}

	private JSONObject areaOf(JSONObject house) throws JSONException {
		for (JSONObject a : areas) {
			if (a.getInt("id") == house.getInt("areaId")) {
				return a;
			}
		}
		throw new JSONException("seed: no area " + house.getInt("areaId"));
	}

	private JSONObject status(int id) throws JSONException {
		for (JSONObject s : statuses) {
			if (s.getInt("id") == id) {
				return new JSONObject().put("id", id).put("value", s.getString("value"));
			}
		}
		throw new JSONException("seed: no status " + id);
	}

	private JSONObject agentById(int id) throws JSONException {
		for (JSONObject a : agents) {
			if (a.getInt("id") == id) {
				return a;
			}
		}
		return null;
	}

	private JSONObject agentByPhone(String phone) throws JSONException {
		for (JSONObject a : agents) {
			if (a.getString("telephone").equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** The agent id in "angentId" (as the collection and history calls spell it); a known agent. */
	private int loggedIn(Request r) throws Failure, JSONException {
		int id = intParam(r, "angentId");
		if (agentById(id) == null) {
			throw new Failure("请先登录");
		}
		return id;
	}

	private void checkCode(String phone, String type, String code) throws Failure {
		String[] sent = codes.get(phone);
		if (code == null || code.isEmpty()) {
			throw new Failure("请输入验证码");
		}
		if (sent == null || !sent[1].equals(type) || !sent[0].equals(code)) {
			throw new Failure("验证码错误");
		}
	}

	private static String phone(String phone) throws Failure {
		if (!PHONE.matcher(phone).matches()) {
			throw new Failure("手机号格式不正确");
		}
		return phone;
	}

	private static String required(Request r, String name) throws Failure {
		String value = r.get(name);
		if (value == null) {
			throw new Failure("缺少参数 " + name);
		}
		return value;
	}

	private static int intParam(Request r, String name) throws Failure {
		String value = required(r, name).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Failure("参数错误 " + name);
		}
	}

	private static String urlDecoded(Request r, String name) throws Failure {
		try {
			return java.net.URLDecoder.decode(required(r, name), "UTF-8").trim();
		} catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
			throw new Failure("参数错误 " + name);
		}
	}

	/** A value marked (enc): DESede/CBC/PKCS5 under the app's key and IV, Base64. */
	private static String decoded(Request r, String name) throws Failure {
		String plain = decodedOrNull(required(r, name));
		if (plain == null) {
			throw new Failure("参数错误 " + name);
		}
		return plain;
	}

	private static String decodedOrNull(String value) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
					new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
