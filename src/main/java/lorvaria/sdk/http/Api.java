/*
 * Holds the addresses the SDK calls: register, login, phone binding and unbinding, password reset,
 * verification status, payment orders, gift and activity pages, and ads. It also holds a send
 * countdown of 1000*60*2 = 120000 ms (two minutes) and a channel tag. Every field is a static
 * final. The ones built from GDsdk.getAppid() or getGamePackageName() are therefore fixed once,
 * when Api is first loaded. GDsdk must already hold those values by then, or the stored URLs keep
 * whatever it returned at that moment.
 */
package lorvaria.sdk.http;

import lorvaria.sdk.manager.GDsdk;

public class Api {
	/**
	 *     注册    
	 *     name 用户名
	 *     password 密码
	 *     packageid 包名
	 *     memo 用做检查充值的账号等(空格前为姓名，后为身份证号)
	 */
	public static final String REGISTER = "https://api.sdkhost.example/Index/register";
	
	/**
	 * 登陆
	 * name 用户名
	 * password 密码
	 */
	public static final String LOGIN = " https://api.sdkhost.example/index/login";
	
	//启动反馈
	public static final String APP_lanucher =  "https://api.sdkhost.example/index/startup";
	
	//安装包反馈
	public static final String PACKAGE_ADD = "https://api.sdkhost.example/Action/install";

	//角色反馈
	public static final String REPORTROLE = "https://api.sdkhost.example/Sdk/reportRole";
	
	/**
	 * 启动第一次
	 */
	public static final String FRIST_LAUNCH = "https://api.sdkhost.example/Action/luncher";
	

	/**
	 *  smrz 实名认证  
	 */
	public static final String C_Check = "https://api.sdkhost.example/api/getsmrzstatus/";
	/**
	 * Both verification addresses end with a slash, so they are ready to take a trailing path
	 * segment rather than a query parameter.
	 */
	public static final String C_Commit = "https://api.sdkhost.example/api/getsmrztj/";
	
	/**
	 * 解除绑定手机
	 * name 用户名
	 * password 密码
	 */
	public static final String CancleBindPhone = "https://api.sdkhost.example/Index/resetMobile";
	public static final String CancleBindphonesend = "https://api.sdkhost.example/Index/resetMobileVerify";
	
	/**
	 * 绑定手机
	 * name 用户名
	 * password 密码
	 */
	 public static final String BindMobile = "https://api.sdkhost.example/Index/bindMobileCode";
   //name 用户名
   //password 密码
   //mobile 手机号
	 public static final String BindPhoneSend = "https://api.sdkhost.example/Index/bindMobileVerify";

	 
	 public static final String AccountBindPhone = "https://api.sdkhost.example/Index/bindMobile";
	/**
	 * 手机号注册用户
	 */
     //smsverify  验证码
     public static final String mobile_regiser = "https://api.sdkhost.example/Index/register2";
     
     
     /**
      * 修改密码
      * name 用户名
      * mobile 手机号
      * code 验证码
      * passwd 重置后密码
      */
     public static final String Reset = "https://api.sdkhost.example/Index/resetPasswd ";
     public static final String ResetCode = "https://api.sdkhost.example/Index/resetPasswdVerify";
     
   //流程2
     public static final String RestCodeFlaot = "https://api.sdkhost.example/Index/resetPasswd2";
    
     
   //绑定手机倒计时时间(毫秒)
   public static final long sendtime = 1000*60*2;
     
    //以下是支付

    //支付宝支付
    public static final String PAY = "https://api.sdkhost.example/index.php?m=Interf&c=alipay&a=order";
    
    //微信支付
    public static final String PAY_WX = "https://api.sdkhost.example/index.php?m=Interf&c=weixinpay&a=order";
    //银联支付
    public static final String PAY_YL = "https://api.sdkhost.example/Order/unionpay";
    
    //神舟付
    public static final String PAY_SZ = "https://api.sdkhost.example/Order/shenzhoufu";

    /**
     * GIFT_LIST 礼包列表
     * GIFT_OLD  淘号 aid
     * GIFT_GET  新礼包
     * GIFT_DETAIL 详情 aid
     */
    public static final String ActivePage = "http://assistant.sdkhost.example/index.php?m=sdk&a=lists&type=news&appid="+ GDsdk.getAppid();//活动
    /**
     * Like ActivePage, the app id is joined in when Api loads: an id of 123 yields
     * "...&type=gl&appid=123". A later change in GDsdk does not update it.
     */
    public static final String GLPAGE = "http://assistant.sdkhost.example/index.php?m=sdk&a=lists&type=gl&appid="+GDsdk.getAppid();  //攻略
    /**
     * Unlike the two pages above, this ends at "openid=" with no value, so the open id must be
     * appended at request time.
     */
    public static final String GIFTPAGE = "http://assistant.sdkhost.example/index.php?m=sdk&a=ka&openid=";//礼包
    
    
    //礼包详情aid
    public static final String GIFT_DETAIL = "http://gift.sdkhost.example/index.php?m=apizhushou&a=view&aid=";
    //礼包列表
    public static final String GIFT_LIST = "http://gift.sdkhost.example/index.php?m=apizhushou&a=lists&appid=";
    //领取一个新的礼包
    public static final String GIFT_GET  = "http://gift.sdkhost.example/index.php?m=apizhushou&a=linghaoSdk";
    /**
     * GIFT_DETAIL and GIFT_OLD end with "aid=" and GIFT_LIST with "appid=", so each needs its id
     * appended. GIFT_GET carries no such parameter.
     */
    public static final String GIFT_OLD = "http://gift.sdkhost.example/index.php?m=apizhushou&a=taohao&aid=";
    
	//广告 type=2
	public static final String AD_EXIT = "https://api.sdkhost.example/index.php?m=Interf&c=apiad&a=getad&gameid="
            + GDsdk.getAppid() + "&type=2&" +
            "packageid=" + GDsdk.getGamePackageName();
	
	//广告 type=1
	public static final String AD_int = "https://api.sdkhost.example/index.php?m=Interf&c=apiad&a=getad&gameid="
            + GDsdk.getAppid() + "&type=1&" +
            "packageid=" + GDsdk.getGamePackageName();
	
 	/**
 	 * Private, so only Api itself can read it. The public constants spell out full addresses
 	 * rather than being built from this prefix.
 	 */
 	private static final String BASE_URL = "https://api.sdkhost.example/Index/";
 	
 	//渠道
	public static final String CHANNEL = "44937_CHANNEL";
}
