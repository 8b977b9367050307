/*
 * Reports install, registration, next-day retention and payment events to GDTAction, but only
 * after a server endpoint confirms each one. initLogReport reads the action-set ID and key from
 * string resources or manifest metadata and initializes GDTAction; it must run first, because
 * every server post sends serActionSetID. The lifecycle hooks each post to the server through
 * postEltaTor, and inside the callback they log the matching GDTAction event only when the reply's
 * ret is 1. The uname field is shared state: login and the retention extension set it, and payment
 * posts read it.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.CommonCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.report.base.AbstractReport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstractReport hooks drive this class. Its only state is the action-set ID and the last user
 * name, so the order of calls matters only through uname.
 */
public class GDTLogReporter extends AbstractReport {

    /**
     * Sent as ad_id with every server post, whichever overload of postEltaTor is used.
     */
    private final String AD_ID_VALUE = "1";
    /**
     * Serves as the server action name and also as both the SharedPreferences key and the stored
     * value that mark install as confirmed.
     */
    private final String INSTALL_ACTION = "install";
    private final String REGISTER_ACTION = "game_reg";
    private final String RETAINED_ACTION = "retained"; //次留
    /**
     * These four names are the server actions posted for one successful payment, and each reply
     * decides its own GDTAction event.
     */
    private final String REG_PAY_NUMS_ACTION = "gdtRegPayNums"; //购物车
    private final String REG_PAY_MONEY_ACTION = "getRegPayMon"; //累计收入
    private final String REG_PAY_DAY_ACTION = "getRegPayDay"; //订单
    private final String REG_PAY_NUMS_DAY_ACTION = "getRegPayNumsDay"; //当日充值用户

    private final String EXT_TYPE = "ext_type";
    /**
     * The ext_type value in onExtension data that selects the retention report; any other value is
     * ignored.
     */
    private final String RETAINED_EXT = "retained_ext"; //次留

    /**
     * Assigned in initLogReport and sent as ad_appid with every post; it is null until that method
     * runs.
     */
    private String serActionSetID;
    /**
     * Last known user name, set by login and by the retention extension, and sent with each
     * payment post; it is null if neither has happened yet.
     */
    private String uname;


    @Override
    public void initLogReport(Application context) {
        // Both names are looked up first as string resource names, and then as metadata keys if
        // resources are missing.
        String GDTSERACTIONSETID = "R0RUX1NFUl9BQ1RJT05fU0VUX0lE";
        String GDTAPPSECRETKEY = "R0LUJ7LNUO7IUMKPAROnZ6ZE";
        // The result is used as a resource ID, and a value of zero or less is treated as not
        // found.
        int gdtID = TwUtils.addRInfo(context, "string", GDTSERACTIONSETID);
        int gdtKey = TwUtils.addRInfo(context, "string", GDTAPPSECRETKEY);

        String appSecretKey;
        serActionSetID = null;
        // Resources are used only when both IDs resolve; if either is missing, both values come
        // from metadata, so the ID and key always come from the same source.
        if (gdtID > 0 && gdtKey > 0) {
            serActionSetID = context.getString(gdtID);
            appSecretKey = context.getString(gdtKey);
        } else {
            // String.valueOf is applied to whatever object the metadata lookup returns, so a
            // numeric metadata value becomes its decimal text.
            serActionSetID = String.valueOf(TWHttpUtils.getObjectFromMateData(context, GDTSERACTIONSETID));
            appSecretKey = String.valueOf(TWHttpUtils.getObjectFromMateData(context, GDTAPPSECRETKEY));
        }

        // A missing value is only logged, and init still goes ahead with it.
        if (TextUtils.isEmpty(serActionSetID) || TextUtils.isEmpty(appSecretKey)) {
            Log.e("eltator", "LogReportSDK args is null");
        }
        Log.i("eltator", "LogReportSDK GDT args: " + gdtID + "," + gdtKey);

        // 获取 SiteId
        String channel = CommonFunctionUtils.getSiteId(context);

        // The site ID is passed to GDTAction as the channel.
        GDTAction.init(context, serActionSetID, appSecretKey, channel);
        Log.i("eltator", "LogReportSDK : initLogReport");
    }

    @Override
    public void onCreateReport(final Activity context, Bundle savedInstanceState) {
        // 本地是否上报过激活
        String value = (String) SPUtils.get(context, INSTALL_ACTION, "");
        // An empty stored value means the server has not yet confirmed install, so the install
        // post is repeated on every create until one succeeds.
        if (value == null || value.equals("")) {
            // Device parameters travel in the ext field, which ties the install to this device on
            // the server.
            String uuid = Util.getDeviceParams(context);
            postEltaTor(INSTALL_ACTION, uuid, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    if (baseData != null) {
                        // Only ret 1 counts as success. The flag is saved before the GDTAction
                        // event, so later creates take the plain START_APP branch.
                        if (baseData.getRet() == 1) {
                            //天玩激活成功才保存在本地
                            SPUtils.put(context, INSTALL_ACTION, INSTALL_ACTION);

                            JSONObject actionParam = new JSONObject();
                            try {
                                // This is the only START_APP that carries audience_type 0, and it
                                // is logged only on a confirmed install; every other path logs
                                // START_APP with no parameters.
                                actionParam.put("audience_type", 0);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 激活成功只上报一次
                            GDTAction.logAction("START_APP", actionParam);
                            Log.i("eltator", "LogReportSDK: GDT INSTALL_ACTION 激活上报日记 : " + actionParam.toString());
                        } else {
                            // A rejected, empty or failed install reply still records a launch,
                            // but does not store the flag, so install is tried again next time.
                            GDTAction.logAction("START_APP");
                            Log.i("eltator", "LogReportSDK: TW媒体 激活 不上报 : ret : " + baseData.getRet() + ", msg" + baseData.getMsg());
                        }
                    } else {
                        GDTAction.logAction("START_APP");
                        Log.i("eltator", "LogReportSDK: TW媒体 激活 不上报: 实体为空");
                    }
                }

                @Override
                protected void onError(int ret, String msg) {
                    GDTAction.logAction("START_APP");
                    Log.i("eltator", "LogReportSDK: TW媒体 激活 不上报: " + msg);
                }
            });
        } else {
            Log.i("eltator", "LogReportSDK: TW媒体 启动日记");
            // 表示上报过激活
            GDTAction.logAction("START_APP");
        }

    }

    @Override
    public void onLoginReport(String uname, String userid) {
        // Kept so that later payment posts can send it.
        this.uname = uname;
        Log.i("eltator", "LogReportSDK onLoginReport uname: " + uname);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uname", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every login goes through the registration path; whether it counts as a new registration
        // is decided by the server's ret.
        onRegisterReport(jsonObject);
    }

    @Override
    public void onExtension(JSONObject extraData) {
        super.onExtension(extraData);

        try {
            // getString throws JSONException when ext_type is absent, and the catch below swallows
            // it, so extensions without that key do nothing here.
            String extType = extraData.getString(EXT_TYPE);
            if (!TextUtils.isEmpty(extType)) {
                // The type key is removed from the same object the caller passed in, so the caller
                // sees it gone.
                extraData.remove(EXT_TYPE);
                if (extType.equals(RETAINED_EXT)) {
                    // The retention extension also replaces the shared uname that payment posts
                    // use.
                    uname = extraData.getString("uname");
                    onRetainedReport(uname);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayReport(TWPayParams mPayParams, String payChannel, boolean is_success) {
        // Failed payments produce no server post and no GDTAction event.
        if (is_success) {
            getVirtualPayedOrder(mPayParams);
        }
    }

    /*****private method*****/

    // 注册上报
    private void onRegisterReport(JSONObject actionParam) {

        Log.i("eltator", "LogReportSDK: onRegisterReport");
        long registerTime = 0L;
        try {
            // Formatting with yyyyMMddHHmmss and parsing the result as a long gives a 14-digit
            // number whose digits read year, month, day, hour, minute and second; the value stays
            // 0 only if this fails.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            registerTime = Long.parseLong(df.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throws if uname is missing, which skips the post entirely; on success the same
            // object later gains registeration_time and goes to GDTAction.
            uname = actionParam.getString("uname");
            Log.i("eltator", "LogReportSDK: onRegisterReport time " + registerTime + ", uname: " + uname);
            // A zero time means formatting failed, so the field is left out rather than sent as 0.
            if (registerTime != 0) {
                actionParam.put("registeration_time", registerTime);
            }

            postEltaTor(REGISTER_ACTION, uname, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    if (baseData != null) {
                        if (baseData.getRet() == 1) {
                            // The captured actionParam is sent as it is when the reply arrives,
                            // carrying uname and, if set, the registration time.
                            GDTAction.logAction("REGISTER", actionParam);
                            Log.i("eltator", "LogReportSDK: GDT REGISTER 注册成功 日记 : " + actionParam.toString());
                        } else {
                            Log.i("eltator", "LogReportSDK: TW媒体 注册 不上报 : ret : " + baseData.getRet() + ", msg" + baseData.getMsg());
                        }
                    } else {
                        Log.i("eltator", "LogReportSDK: TW媒体 注册 不上报: 实体为空");
                    }
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("eltator", "LogReportSDK: TW媒体 注册 不上报: " + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 次留上报
    private void onRetainedReport(String uname) {
        Log.i("eltator", "LogReportSDK onRetainedReport: TW媒体 次留 uname : " + uname);

        postEltaTor(RETAINED_ACTION, uname, new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {

                // Success and failure share one check here, unlike the nested checks in the
                // install and register callbacks.
                if (baseData != null && baseData.getRet() == 1) {
                    JSONObject actionParam = new JSONObject();
                    try {
                        // length_of_stay 1 is what turns this START_APP into a next-day retention
                        // event instead of a plain launch.
                        actionParam.put("length_of_stay", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 留存 1 代表次日
                    GDTAction.logAction("START_APP", actionParam);

                    Log.i("eltator", "LogReportSDK: GDT START_APP 留存上报日记 : " + actionParam.toString());

                } else {
                    Log.i("eltator", "LogReportSDK: TW媒体 次留  不上报  :" + (baseData == null ? "实体为空" : "ret : " + baseData.getRet() + ", msg" + baseData.getMsg()));
                }
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "LogReportSDK: TW媒体 次留 不上报 : " + msg);
            }
        });
    }

    // 支付
    private void getVirtualPayedOrder(final TWPayParams mPayParams) {

        Log.i("eltator", "LogReportSDK getVirtualOrder TW媒体 ========== 金额：" + mPayParams.getPrice());
        // 累计收入上报
        postEltaTor(REG_PAY_MONEY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
            @Override
            protected void onNext(TWGDT twgdt) {
                // 累计收入上报成功
                if (twgdt != null) {

                    if (twgdt.getRet() == 1) {

                        // The money in the reply, when present, overrides the client-side price.
                        TWGDT.Data data = twgdt.getData();

                        JSONObject actionParam = new JSONObject();
                        try {
                            // Value is sent in cents: a price or server money of 6.0 becomes
                            // Math.round(600.0) = 600, and 0.994 becomes Math.round(99.4) = 99.
                            actionParam.put("orderID", mPayParams.getOrderID());
                            actionParam.put("name", mPayParams.getProductName());
                            // 精度为分,要换算
                            actionParam.put("value", data == null ? Math.round(mPayParams.getPrice() * 100) : Math.round(data.getMoney() * 100));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("PURCHASE", actionParam);
                        Log.i("eltator", "LogReportSDK GDT 购买 PURCHASE 上报日记 : " + actionParam.toString());
                    }
                    // The server result is logged whatever ret is, using TWGDT.toString.
                    Log.i("eltator", "LogReportSDK TW媒体 购买 PURCHASE 结果 : " + twgdt.toString());
                } else {
                    Log.i("eltator", "LogReportSDK TW媒体 购买 PURCHASE 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "LogReportSDK TW媒体 购买 PURCHASE 结果 不上报: " + msg);
            }
        });

        // 订单上报
        postEltaTor(REG_PAY_DAY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
            @Override
            protected void onNext(TWGDT twgdt) {
                if (twgdt != null) {
                    if (twgdt.getRet() == 1) {

                        // Same value rule as the PURCHASE callback, but the event logged is
                        // COMPLETE_ORDER.
                        TWGDT.Data data = twgdt.getData();

                        JSONObject actionParam = new JSONObject();
                        try {
                            actionParam.put("orderID", mPayParams.getOrderID());
                            actionParam.put("name", mPayParams.getProductName());
                            // 精度为分,要换算
                            actionParam.put("value", data == null ? Math.round(mPayParams.getPrice() * 100) : Math.round(data.getMoney() * 100));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("COMPLETE_ORDER", actionParam);
                        Log.i("eltator", "LogReportSDK GDT 下单 COMPLETE_ORDER 上报日记 : " + actionParam.toString());
                    }
                    Log.i("eltator", "LogReportSDK  TW媒体 下单 COMPLETE_ORDER 结果 : " + twgdt.toString());


                } else {
                    Log.i("eltator", "LogReportSDK TW媒体 下单 COMPLETE_ORDER 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "LogReportSDK TW媒体 下单 COMPLETE_ORDER 结果 不上报 : " + msg);
            }
        });
        // 购物车
        postEltaTor(REG_PAY_NUMS_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
            @Override
            protected void onNext(TWGDT twgdt) {
                if (twgdt != null) {
                    if (twgdt.getRet() == 1) {
                        // The cart event carries a count of 1 instead of a money value.
                        JSONObject actionParam = new JSONObject();
                        try {
                            actionParam.put("orderID", mPayParams.getOrderID());
                            actionParam.put("name", mPayParams.getProductName());
                            // value 和 获得次数
                            actionParam.put("value", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("ADD_TO_CART", actionParam);
                        Log.i("eltator", "LogReportSDK GDT 购物车 ADD_TO_CART 上报日记 : " + actionParam.toString());
                    }
                    Log.i("eltator", "LogReportSDK TW媒体购物车 ADD_TO_CART 结果 : " + twgdt.toString());
                } else {
                    Log.i("eltator", "LogReportSDK TW媒体购物车 ADD_TO_CART 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "LogReportSDK TW媒体购物车 ADD_TO_CART 不上报: " + msg);
            }
        });

        // 当日上报
        postEltaTor(REG_PAY_NUMS_DAY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {
                if (baseData != null) {
                    if (baseData.getRet() == 1) {
                        JSONObject actionParam = new JSONObject();
                        // Two separate objects, each holding value 1, feed the APPLY and
                        // REG_PAY_NUM events.
                        JSONObject regPayNumParam = new JSONObject();
                        try {
                            actionParam.put("value", 1);
                            regPayNumParam.put("value", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("APPLY", actionParam);
                        Log.i("eltator", "LogReportSDK GDT 申请 Apply 上报日记 : " + actionParam.toString());

                        GDTAction.logAction("REG_PAY_NUM", regPayNumParam);

                    }
                    // This logs the bare reply fields because BaseData has no custom toString
                    // here.
                    Log.i("eltator", "LogReportSDK TW媒体 申请 Apply 结果 : " + baseData.getRet() + ", msg :" + baseData.getMsg());
                } else {
                    Log.i("eltator", "LogReportSDK TW媒体 申请 Apply 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "LogReportSDK TW媒体 申请 Apply  不上报: " + msg);
            }
        });
    }

    /*****网络请求******/
    private void postEltaTor(String addDo, String ext, String uname, float money, CommonCallback callback) {
        // Adds uname and money to the base parameters; money is sent as float text, so 6.0f
        // becomes "6.0".
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.TOUTIAO_UP_DATE)
                .addDo(addDo)
                .addParams("ad_appid", serActionSetID)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .addParams("uname", uname)
                .addParams("money", money + "")
                .build()
                .execute(callback);
    }

    /**
     * Base form without user or amount, used for the install, register and retention posts.
     */
    private void postEltaTor(String addDo, String ext, CommonCallback callback) {
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.TOUTIAO_UP_DATE)
                .addDo(addDo)
                .addParams("ad_appid", serActionSetID)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .build()
                .execute(callback);
    }

    /*******天玩的数据内部实体类********/
    public class TWGDT extends BaseData {
        /**
         * Only read in this class; a null value makes callers fall back to the client price and
         * makes toString print 0.0.
         */
        private Data data;

        public Data getData() {
            return data;
        }

        @Override
        public String toString() {
            // Builds a short summary used in the payment result logs.
            return "{ ret: " + getRet() + ", money: " + (data == null ? 0.0f : data.getMoney()) + ", msg: " + getMsg() + "}";
        }

        /**
         * Non-static inner class holding the amount from the server, which callers multiply by 100
         * and round.
         */
        public class Data {
            private float money;

            public float getMoney() {
                return money;
            }
        }
    }

}
