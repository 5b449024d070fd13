/*
 * Holds the addresses the app's networking code calls, as string constants. Most backend constants
 * append a /v4 path to ROOT_URL, and a few public constants point at web pages on a separate host.
 * The backend constants are package-private, so only classes in com.cydavel.personal.net can read
 * them, while the root and page addresses are public. Each value is a compile-time constant that
 * the compiler copies into every class reading it, so changing a string here requires recompiling
 * those classes too.
 */
package com.cydavel.personal.net;

/**
 * 请求路径
 */
public class HttpConstants {

    /**
     * Every ROOT_URL-based constant below is concatenated from this value, so editing it moves
     * them all. It has no trailing slash, so each appended path starts with one; adding a slash
     * here would produce double slashes such as "//v4/login/mobile".
     */
    public static final String ROOT_URL = "https://api.personal.freight.example";   //根域名
    /**
     * The login endpoints share the /v4/login prefix, and the SMS, password and one-key variants
     * differ only in the last segment.
     */
    static final String SMS_CODE_LOGIN = ROOT_URL + "/v4/login/mobile";   //验证码登录
    static final String USER_VIEW_PERMISSION = ROOT_URL + "/v4/login/resource";   //当前用户，当前渠道，拥有的所有的权限
    static final String SEARCH = ROOT_URL + "/v4/shop/index/search";   //根据店铺号或者店铺经营者手机号，查询店铺
    static final String UPLOADFILE = ROOT_URL + "/v4/common/upload";   //图片或文件上传
    static final String CREATESTORE = ROOT_URL + "/v4/shop/create";   //创建新店铺

    /**
     * The NEW-prefixed constants mirror plain shop endpoints under /v4/shop/upgrade. For example,
     * CREATESTORE is /v4/shop/create while NEWCREATESTORE is /v4/shop/upgrade/create, so the two
     * are distinct server routes, not aliases.
     */
    static final String GETSTOREINFO = ROOT_URL + "/v4/shop";   //获取已有店铺信息
    static final String NEWSTOREINFO = ROOT_URL + "/v4/shop/upgrade/shop";   //获取已有升级版店铺信息
    static final String EDITSTORENAME = ROOT_URL + "/v4/shop/mod";   //修改店铺名字
    static final String NEWCREATESTORE = ROOT_URL + "/v4/shop/upgrade/create";   //创建新店铺升级版

    static final String GETMAINPROJECT = ROOT_URL + "/v4/shop/upgrade/project/view";   //查询运营版店铺迭代项目信息

    static final String GETFANS = ROOT_URL + "/v4/shop/fan/sum";   //查询粉丝数

    static final String FANSLIST = ROOT_URL + "/v4/shop/fans";   //查询粉丝列表

    static final String INVITEDRIVER = ROOT_URL + "/v4/shop/fan/invite";   //邀请司机
    /**
     * Same path as INVITEDRIVER plus a trailing /batch segment, giving the batch-invite route.
     */
    static final String INVITEDRIVER2 = ROOT_URL + "/v4/shop/fan/invite/batch";   //批量邀请司机
    static final String ADDDRIVER = ROOT_URL + "/v4/shop/fan/add";   //添加粉丝（直接加入司机库）

    static final String SYSTEMRECOMEND = ROOT_URL + "/v4/shop/fan/recommend";   //系统推荐

    static final String DELBANLCARD = ROOT_URL + "/v4/account/bank/del";   //删除银行卡

    static final String PASSWORD_LOGIN = ROOT_URL + "/v4/login/password";   //密码登录
    static final String CHECKPAYPWD = ROOT_URL + "/v4/account/password/check";   //验证支付密码
    static final String MODPAYPWD = ROOT_URL + "/v4/account/password/mod";   //修改支付密码
    static final String ONEKEY = ROOT_URL + "/v4/login/onekey";   //一键登录


    static final String GETBANKLIST = ROOT_URL + "/v4/account/bank/list";   //查询银行卡列表
    static final String COUPON = ROOT_URL + "/v4/coupon/page";    //查询优惠券列表
    static final String GETBALANCE = ROOT_URL + "/v4/account/balance";    //钱包总额查询
    static final String MONTHREPORT = ROOT_URL + "/v4/account/monthly/daily/search";    //月报表查询
    /**
     * Shares its comment with MONTHREPORT, but the two are separate routes. MONTHREPORT ends in
     * /daily/search and this one ends in /daily.
     */
    static final String MONTHREPORT2 = ROOT_URL + "/v4/account/monthly/daily";    //月报表查询
    static final String TODAYREPORT = ROOT_URL + "/v4/account/today/daily";    //今日数据
    static final String SETPAYPWD = ROOT_URL + "/v4/account/password/set";    //设置支付密码
    /**
     * The record list is the withdrawal-application path plus /list, so both constants share the
     * /v4/account/balance/withdrawal prefix.
     */
    static final String EXTRACTDETAIL = ROOT_URL + "/v4/account/balance/withdrawal/list";    //查询提现记录
    static final String APPLYEXTRACT = ROOT_URL + "/v4/account/balance/withdrawal";    //提现申请
    static final String BINDBANKCARD = ROOT_URL + "/v4/account/bank/bind";    //银行卡绑定
    static final String GETBANKNAMES = ROOT_URL + "/v4/account/banks";    //查询银行卡编号

    static final String LCLLIST = ROOT_URL + "/v4/shop/upgrade/delivery/view";    //查询鲁城镜像列表
    static final String EDITLCL = ROOT_URL + "/v4/shop/upgrade/delivery/mod";    //修改城镜像
    static final String SAVELCL = ROOT_URL + "/v4/shop/upgrade/delivery/add";    //添加城镜像
    static final String GETALLPROJECT = ROOT_URL + "/v4/shop/projects";    //查询迭代项目列表
    static final String SAVEPROJECT = ROOT_URL + "/v4/shop/project/add";    //保存项目
    static final String EDITPROJECT = ROOT_URL + "/v4/shop/project/mod";    //修改迭代项目
    static final String DELPROJECT = ROOT_URL + "/v4/shop/project/del";    //删除迭代项目
    /**
     * Upgrade counterparts of SAVEPROJECT, EDITPROJECT and DELPROJECT, which use
     * /v4/shop/upgrade/project/... instead of /v4/shop/project/....
     */
    static final String NEWSAVEPROJECT = ROOT_URL + "/v4/shop/upgrade/project/add";    //保存运营版店铺迭代项目
    static final String NEWEDITPROJECT = ROOT_URL + "/v4/shop/upgrade/project/mod";    //修改运营版迭代项目
    static final String NEWDELPROJECT = ROOT_URL + "/v4/shop/upgrade/project/del";    //删除运营版迭代项目
    static final String CHECKORDERSTATE = ROOT_URL + "/v4/order/state";   //订单状态检测

    static final String STOREDECOR = ROOT_URL + "/v4/shop/upload";   //店铺装修
    /**
     * Unlike the other endpoints, this one ends with an open query parameter, so the caller
     * appends the order code directly after "orderCode=". Reserved characters in that code would
     * need URL encoding before being appended.
     */
    static final String APPLYLIST = ROOT_URL + "/v4/line/driver/apply?orderCode=";   //查询司机报名列表




    static final String GETSTORESHARE = ROOT_URL + "/v4/shop/share";   //店铺分享码申请
    static final String SHOPORDER = ROOT_URL + "/v4/shop/orders";   //查询店铺订单
    static final String SHOPMOENY = ROOT_URL + "/v4/shop/revenue/statistics";   //店铺收益统计
    static final String CONFIRMORDER = ROOT_URL + "/v4/line/confirm";   //确认接单
    static final String GETUSECARTYPE = ROOT_URL + "/v4/line/cartype";   //查询可用车型
    static final String GETGOODSTYPE = ROOT_URL + "/v4/line/goods";   //查询货物种类
    static final String GETUSECARTIME = ROOT_URL + "/v4/line/time";   //查询用车时间
    static final String PLACEORDERLINE = ROOT_URL + "/v4/line/place";   //创建路线单
    static final String PAYORDER = ROOT_URL + "/v4/line/pay";   //支付
    /**
     * Ends with a slash, so a caller appends a further path segment directly. Used as is, the
     * request goes to /v4/order/list/ with an empty final segment.
     */
    static final String GETORDERLIST = ROOT_URL + "/v4/order/list/";   //订单列表查询
    static final String GETORDERDETAILS = ROOT_URL + "/v4/order/details";   //订单详情查询
    static final String DRIVERINFO = ROOT_URL + "/v4/shop/fan/news/view";   //粉丝详细信息查询
    static final String SELECTDRIVER = ROOT_URL + "/v4/line/driver/checked";   //选择带货司机
    static final String DEIVERORDER = ROOT_URL + "/v4/shop/fan/news/view/page";   //带货司机订单列表分页查询



    static final String CANCELORDER = ROOT_URL + "/v4/order/cancel";   //取消订单
    /**
     * The same-city endpoints follow a cartype, time, cost, place sequence under /v4/city,
     * parallel to the express set under /v4/express below.
     */
    static final String GETCITYCARTYPE = ROOT_URL + "/v4/city/cartype";   //查询可用车型列表
    static final String GETCITYUSECARTIME = ROOT_URL + "/v4/city/time";   //查询用车时间
    static final String CITYCOST = ROOT_URL + "/v4/city/cost";   //用车时间计价
    static final String PLACEORDERCITY = ROOT_URL + "/v4/city/place";   //创建同城订单



    /**
     * Same four-step layout as the city set, but under /v4/express; the two sets share none of
     * their paths.
     */
    static final String GETEXPRESSCARTYPE = ROOT_URL + "/v4/express/cartype";   //查询可用车型列表
    static final String GETEXPRESSUSECARTIME = ROOT_URL + "/v4/express/time";   //查询用车时间
    static final String EXPRESSCOST = ROOT_URL + "/v4/express/cost";   //用车时间计价
    static final String PLACEORDEREXPRESS = ROOT_URL + "/v4/express/place";   //同城专送


    /**
     * COUPONGIVE is the give action, and GIVECOUPON, despite the reversed name, is the list of
     * given coupons at /give/list.
     */
    static final String COUPONGIVE = ROOT_URL + "/v4/coupon/give";   //发送优惠券
    static final String GIVECOUPON = ROOT_URL + "/v4/coupon/give/list";   //查询赠送优惠券列表

    static final String STOREVALUATION = ROOT_URL + "/v4/shop/career/list";   //店铺评价
    static final String GETCARTYPE = ROOT_URL + "/v4/shop/cartype";   //查询店铺车型

    /**
     * The deposit endpoints all sit under /v4/shop/deposit, with view, rule, pay, coupon list and
     * refund as sibling routes.
     */
    static final String MARGININFO = ROOT_URL + "/v4/shop/deposit/pay/view";   //查询保证金信息
    static final String MARGINRULE = ROOT_URL + "/v4/shop/deposit/rule";   //查询保证金规则
    static final String PAYMARGIN = ROOT_URL + "/v4/shop/deposit/pay";   //缴纳保证金
    static final String MARGINCOUPON = ROOT_URL + "/v4/shop/deposit/coupon/list";   //查询保证金优惠券列表
    static final String BACKMARGIN = ROOT_URL + "/v4/shop/deposit/refund";   //退回保证金
    static final String OPENACTIVITY = ROOT_URL + "/v4/shop/upgrade/activity/open";   //开通版本活动
    static final String APPVERSION = ROOT_URL + "/v4/common/app/version";   //查询安卓APP版本号
    static final String SEND_SMS_CODE = ROOT_URL + "/v4/common/sms";   //获取短信验证码
    static final String CHECK_SMS_CODE = ROOT_URL + "/v4/login/password/checked";   //判断短信验证码是否正确
    static final String RESET_PASSWORD = ROOT_URL + "/v4/login/password/reset";   //重置密码
    static final String CHECK_SET_PASSWORD = ROOT_URL + "/v4/login/password/whether";   //判断是否具备修改登录密码的资格
    static final String MOD_PASSWORD = ROOT_URL + "/v4/login/password/modify";   //修改密码
    static final String SUBMIT_USER_AUDIT_INFO = ROOT_URL + "/v4/consignor/info/save";   //保存货主信息认证信息
    static final String GET_USER_AUDIT_INFO = ROOT_URL + "/v4/consignor/info";   //查询货主信息认证
    static final String SUBMIT_HEAD_IMAGE = ROOT_URL + "/v4/consignor/head/upload";   //提交头像
    /**
     * Public and written out in full rather than built from ROOT_URL, so changing ROOT_URL does
     * not move this address.
     */
    public static final String ACTIVITY = "https://p.freight.example/activity618";  // 活动页面
    static final String CHECKLOGINPWD = ROOT_URL + "/v4/login/password/modify/check";   //验证原登录密码是否正确
    static final String CHANGE_MOBILE = ROOT_URL;   //更改手机号
    public static final String YXGL = "https://p.freight.example/article";  // 运营管理
    public static final String STORESHARE = "https://p.freight.example/owner";  // 店铺分享
    public static final String CAREER = "https://p.freight.example/cause";  // 成为创业之一
    public static final String STOREQRCODE = "https://p.freight.example/shop";  // 店铺二维码
    public static final String INVATEDRIVER = "https://p.freight.example/invater";  // 邀请司机
    /**
     * The bare page host. The other page constants repeat the host literally instead of
     * concatenating H5, so editing H5 alone leaves them unchanged.
     */
    public static final String H5 = "https://p.freight.example";  // H5
    public static final String ORDERSHARE = "https://p.freight.example/order";//订单分享
    public static final String SHOPDATA = "https://p.freight.example/shopdata";//店铺数据
    /**
     * Package-private like the other consignor endpoints, and shares their /v4/consignor prefix.
     */
    static final String CHANGE_NICK_NAME = ROOT_URL + "/v4/consignor/nickname";  // 变更昵称
}
