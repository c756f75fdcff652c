package com.elvivio.freeflow.utils;

/**
 * Endpoint addresses for the app store API, each formed as BASE_URL plus a path.
 */
public class Address {
    /**
     * These fields are mutable statics, so any reassignment is seen by every caller in the
     * process.
     */
    public static  String source="HX";
    public static  String platform="1";

    /**
     * Every URL below is built once, when the class is initialised, so assigning BASE_URL later
     * does not change them. The system property appstore.base_url, when set, replaces the given
     * server, e.g. with a stand-in on this machine.
     */
    public static  String BASE_URL = System.getProperty("appstore.base_url", "http://appstore.example/api/");
    /**
     * The "fn=" query parameter is left without a value, so callers append it to the end of the
     * string.
     */
    public static  String BEANNER_URL =BASE_URL+"banner.json?fn=";//板块轮播图底链接
    public static  String LOGO_URL = BASE_URL+"logo.json?fn=";//板块logo头图链接
    public static  String PIC_URL = BASE_URL+"pic.json?fn=";	//板块后面的小图链接
    public static  String REGIST_URL = BASE_URL+"register.json";	//注册接口
    public static  String GET_VERIFICATION_CODE = BASE_URL+"getrandomcode.json";	//获取验证码接口
    public static  String CHANGE_PSW = BASE_URL+"modifypassword.json";	//修改密码
    public static  String RESET_PSW = BASE_URL+"resetpassword.json";	//重置密码
    public static  String LOGIN_URL = BASE_URL+"login.json";	//登陆链接
    public static  String GET_PERSONAL_DATA = BASE_URL+"profile.json"; //获取个人信息链接
    public static  String GET_HOME_DATA = BASE_URL+"index.json"; //首页数据的链接
    public static  String GET_CLASSIFICATION_DATA = BASE_URL+"category_list.json"; //类别列表
    public static  String SEARCH_CLASSIFICATION_DATA = BASE_URL+"category_app_list.json"; //获取类别详情的链接
    public static  String SEARCH_DATA_URL = BASE_URL+"search.json";  //搜索的链接
    public static  String APP_DETAIL_URL = BASE_URL+"app_detail.json";  //应用详情的链接
    public static  String DOWNLOAD_DATA = BASE_URL+"download.json";  //应用下载的链接
    public static  String VERSION_UPDATA = BASE_URL+"update.json";  //版本更新的链接
    public static  String FREE_BACK = BASE_URL+"suggest.json";  //意见反馈的链接
    public static  String HOT_APP = BASE_URL+"app_hot_list.json";  //搜索详情热门应用的链接
    public static  String RECOMMEND_APP = BASE_URL+"app_recommend_list.json";  //搜索详情推荐应用的链接
    public static  String APP_PINGL = BASE_URL+"comment_list.json";  //应用评论的链接
    public static  String APP_SUB_COMM = BASE_URL+"comment.json";  //应用评论发表的链接
    public static  String HOT_SEARCH = BASE_URL+"hot_search_list.json";  //热门搜索的链接

}
