/*
 * Holds the backend endpoint addresses the app calls. Each endpoint is built by appending an
 * action path to SERVER, whose base comes from the melmetix.server system property when that
 * property is set. Every field is public static and non-final, and each endpoint is concatenated
 * once when the class is initialised. Reassigning SERVER afterwards therefore leaves every
 * endpoint string on the old base, so the property must be set before the class is first used.
 */
package com.altavik.system.common;

public class ServerUrl {
	
	/**
	 * Unlike the fields below, SIGN is a fixed value and is not built from SERVER.
	 */
	public static String SIGN = "sign.example";
	// runs and tests point it at the backend stand-in with -Dmelmetix.server=http://127.0.0.1:PORT/fbb
	public static String SERVER = System.getProperty("melmetix.server", "https://www.app-server.example:8089/fbb");
	
	/**
	 * The paths under SERVER fall into groups. /memmber covers account actions, /view/prehouse
	 * covers listings, customers, favourites and history, and /view/system covers version and
	 * error reporting. This endpoint alone sits directly under /prehouse, with no /view segment.
	 */
	public static String FIND_HOUSE_AGENT_INFO = SERVER + "/prehouse/findHouseAgentInfo.action"; //获取单个楼盘信息
	public static String REGIST = SERVER + "/memmber/userRegister.action"; //注册
	public static String GET_VERIFYCODE = SERVER + "/memmber/findUserVerifyCode.action"; //获取验证码
	public static String LOGIN = SERVER + "/memmber/userLogin.action"; //登录
	public static String MODIFY_PERSONINFO = SERVER + "/memmber/preUserModif.action"; //修改用户信息
	public static String GET_PERSONINFO = SERVER + "/memmber/getPreUserInfo.action"; //获取用户信息
	public static String MODIFY_PSW = SERVER + "/memmber/modifyUserPassword.action"; //修改密码
	public static String FIND_PSW = SERVER + "/memmber/findUserPassword.action"; //找回密码
	public static String MY_COMMISSION = SERVER + "/memmber/getPreUserComm.action"; //我的佣金
	public static String GET_AREA = SERVER + "/view/prehouse/findAreaList.action"; //所有区域列表
	public static String GET_HOUSE = SERVER + "/view/prehouse/findHouseAgentList.action"; //获取楼盘列表
	public static String HOUSE_DETAIL = SERVER + "/view/prehouse/getHouseAgentDetail.action"; //获取某个楼盘详情信息
	public static String COMMIT_REPORT = SERVER + "/view/prehouse/addRecomment.action"; //提交推荐
	public static String AUTHEN = SERVER + "/memmber/certificationAgentUser.action"; //用户认证
	public static String GET_HOUSE_NAME = SERVER + "/view/prehouse/findHouseNameList.action"; //获取楼盘名称列表
	public static String GET_STATE = SERVER + "/view/prehouse/findStatusList.action"; //获取状态列表
	public static String REPORT_CUSTOMER_LIST = SERVER + "/view/prehouse/myCustomerList.action"; //我的客户
	public static String GET_IMAGE = SERVER + "/view/prehouse/findFocusImage.action"; //获取焦点图片
	public static String CUSTOMER_DETAIL = SERVER + "/view/prehouse/findCustomerDetail.action"; //客户详情
	public static String ADD_COLLECT = SERVER + "/view/prehouse/addCollection.action"; //添加收藏
	public static String DELETE_COLLECT = SERVER + "/view/prehouse/deleteCollection.action"; //删除收藏
	public static String GET_COLLECT = SERVER + "/view/prehouse/getCollection.action"; //获取收藏列表
	public static String ADD_RECORD = SERVER + "/view/prehouse/addHistory.action"; //添加浏览记录
	public static String GET_RECORD = SERVER + "/view/prehouse/getHistory.action"; //获取浏览记录
	public static String DELETE_RECORD = SERVER + "/view/prehouse/deleteHistory.action"; //删除浏览记录
	/**
	 * Uses the same action path as MODIFY_PERSONINFO, so avatar uploads and profile edits reach
	 * one endpoint.
	 */
	public static String UPLOAD_AVATAR = SERVER + "/memmber/preUserModif.action"; //上传头像
	public static String APP_VERSION = SERVER + "/view/system/getMaxVersion.action"; //获取app最新版本信息
	public static String APP_ERROR = SERVER + "/view/system/report.action"; //上传app错误信息
	public static String COMMIT_FEED = SERVER + "/memmber/doAppFeedback.action"; //提交反馈信息

}
