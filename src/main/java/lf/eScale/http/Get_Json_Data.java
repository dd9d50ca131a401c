/*
 * Builds the JSON text bodies that the HTTP classes send to the server, one static method per
 * request. Most share one envelope: device identity, an action name, a timestamp, a jsondata
 * payload and a sign made by MD5 over an action=...&...&key=... string that repeats those same
 * values in alphabetical name order. Payloads come from Goods, weight_notes or barcode lists
 * passed in, from PubInfo and comm_funs getters, and from global state in sys_variable and
 * Comm_App. The two upload requests AES-encrypt the payload through AESHelper before it is signed.
 * Json_batchImportItem, Json_user_login, Json_GetUpLoad_Info and Json_aiAictivate_Info return bare
 * objects with no envelope or sign.
 */
package lf.eScale.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;

import lf.eScale.AESEncrypt.AESHelper;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

/*
    HTTP工具类
    生成JSON数据
 */
public class Get_Json_Data {
    /*
        打包JSON字串
        向中心服务器请求PLU信息
     */
    public static String Json_GetPLU_Info(String strModle) {

        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        // Masking keeps only the low 32 bits of the epoch milliseconds, so the value wraps instead
        // of growing; e.g. 4294967301 ms becomes "5". The same string is signed and, parsed back
        // to a long, sent as timestamp, so the two always agree.
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*
            构造JSON数据
         */
        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        // Because the object was built with ordered=true, keys serialize in the order of these put
        // calls rather than sorted.
        mJsonObjectTemp.put("branch_no", PubInfo.Get_Branch_No());     //商户编号
        mJsonObjectTemp.put("posid", PubInfo.Get_POS_ID());            //设备号
        mJsonObjectTemp.put("action", strModle);            //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //时间戳

        String str_urlparam_json = "";

        /*构造jsondata*/
        JSONObject mJsonObjectData = new JSONObject(true);

        mJsonObjectData.put("branch_no", PubInfo.Get_Branch_No());   // 商户编号
        mJsonObjectData.put("posid", PubInfo.Get_POS_ID());          // 设备号
        // operid, pagesize and pageindex are fixed strings, so this request always asks for page 1
        // with page size 5000 under operator 1001.
        mJsonObjectData.put("operid", "1001");                       // 收银员号
        mJsonObjectData.put("pagesize", "5000");                     // 每页大小
        mJsonObjectData.put("pageindex", "1");                       // 页面索引

        // jsondata is stored as text, so the envelope carries it as an escaped string rather than
        // a nested object, and this exact text is what gets signed below.
        str_urlparam_json = mJsonObjectData.toString();
        mJsonObjectTemp.put("jsondata", str_urlparam_json);

        /*构造待加密的字串*/
        String str_param = "";
        // The signed string lists action, branch_no, jsondata, posid and timestamp in alphabetical
        // order, then the key; a value changed above must change here too, or sign no longer
        // covers what is sent.
        str_param  = "action="+strModle;
        str_param += "&branch_no="+PubInfo.Get_Branch_No();   // 商户编号
        str_param += "&jsondata="+str_urlparam_json;
        str_param += "&posid="+PubInfo.Get_POS_ID();          // 设备号
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                    // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param));

        return mJsonObjectTemp.toString();      // 返回json字串
    }

    /*
        交易图片批量查询
        请求所有交易条码更新未处理订单
     */
    public static String Json_CheckImageUpdate_Info(String strModle, ArrayList<Goods> m_Item_PLU_List, int nFrom, int nTurn) {
        // branch_key carries this PubInfo branch ID, while branch_id carries the device serial
        // number from comm_funs.
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
         */
        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());       //序列号
        mJsonObjectTemp.put("branch_key", uuid);      //秘钥...商户号
        mJsonObjectTemp.put("action", strModle);      //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //输入的时间戳

        JSONArray json_itemArray = new JSONArray();          //定义jsondata

        /*从PLU列表中提取PLU信息*/
        for (int i=nFrom; i<nTurn; i++){
            // Sends items from nFrom inclusive to nTurn exclusive, so callers can page a large
            // list; e.g. (100, 200) sends indexes 100 to 199. Bounds must satisfy 0 <= nFrom <=
            // nTurn <= size or get throws IndexOutOfBoundsException, and equal bounds send "[]".
            JSONObject json_BatInfo = new JSONObject(true);     //定义 单个对象 对象
            json_BatInfo.put("item_no", m_Item_PLU_List.get(i).getplu_code());
            json_BatInfo.put("item_name", m_Item_PLU_List.get(i).getplu_name());
            json_BatInfo.put("sale_price", m_Item_PLU_List.get(i).getunit_price());
            json_BatInfo.put("item_type", m_Item_PLU_List.get(i).getby_count());
            json_itemArray.add(json_BatInfo);
        }
        // The array goes in as text, and the same toString result is signed below, so both carry
        // identical characters.
        mJsonObjectTemp.put("jsondata", json_itemArray.toString());

        /*构造待加密的字串*/
        String str_param = "";
        // Signed in alphabetical order of action, branch_id, branch_key, jsondata and timestamp,
        // then the key; each later enveloped request uses this same order.
        str_param  = "action="    +strModle;                       // 接口
        str_param += "&branch_id="+comm_funs.getSerialNumber();    // 序列号
        str_param += "&branch_key="+uuid;                          // 秘钥
        str_param += "&jsondata="+json_itemArray.toString();       // Jsondata
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                         // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param)); //生成签名

        return mJsonObjectTemp.toString();           //返回json字串

    }

    /*
        交易图片注册
     */
    public static String Json_batchImportItem(String s_stroeid,
                                              String s_merchantId,
                                              String s_agencyId,
                                              ArrayList<Goods> _imageList){

        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        // No timestamp, sign or device identity here; itemList is put as a real array, so it nests
        // in the output instead of becoming an escaped string.
        mJsonObjectTemp.put("storeId", s_stroeid);             //门店号
        mJsonObjectTemp.put("merchantId", s_merchantId);       //商户Id
        mJsonObjectTemp.put("agencyId", s_agencyId);           //代理人

        JSONArray json_itemArray = new JSONArray();          //定义

        // Every entry in the list is sent in order; an empty list gives itemList [].
        for (int i=0; i<_imageList.size(); i++){
            JSONObject json_BatInfo = new JSONObject(true);
            json_BatInfo.put("barCode", _imageList.get(i).getplu_code());       //条码
            json_BatInfo.put("attrCategory", "default");                        //线上菜单排版类型
            json_BatInfo.put("attrName", "default");                            //线上菜单排版名称
            json_BatInfo.put("itemTitle", _imageList.get(i).getplu_name());     //名称
            // Price becomes whole cents with rounding, e.g. 3.5 becomes 350, and rounding rather
            // than truncating keeps a product like 1298.9999 from dropping to 1298.
            json_BatInfo.put("price", Math.round(_imageList.get(i).getunit_price()*100));    //算价价格,单位:分
            json_itemArray.add(json_BatInfo);
        }
        mJsonObjectTemp.put("itemList", json_itemArray);

        return mJsonObjectTemp.toString();           //返回json字串

    }

    /*
        用户登录请求JSON
     */
    public static String Json_user_login(String strModle,
                                         String s_uuid,
                                         String s_pass){

        // A flat body of account, password and a fixed loginType string, with no timestamp or
        // sign.
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("account", s_uuid);           //用户名
        mJsonObjectTemp.put("password", s_pass);          //密码
        mJsonObjectTemp.put("loginType", "3");

        return mJsonObjectTemp.toString();                 //返回json字串
    }

    /*
        交易图片注册....所有交易的PLU进行更新操作
     */
    public static String Json_UpLoadItem_Info(String strModle,
                                              ArrayList<Goods> m_Item_PLU_List,
                                              int nFrom, int nTurn){
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
         */
        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());       //序列号
        mJsonObjectTemp.put("branch_key", uuid);      //秘钥...商户号
        mJsonObjectTemp.put("action", strModle);      //接口
        mJsonObjectTemp.put("encrypt", "1"); //加密标识
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //输入的时间戳

        JSONArray json_itemArray = new JSONArray();          //定义jsondata

        /*从PLU列表中提取PLU信息*/
        for (int i=nFrom; i<nTurn; i++){
            // Same range rules and item fields as Json_CheckImageUpdate_Info, nFrom inclusive and
            // nTurn exclusive.
            JSONObject json_BatInfo = new JSONObject(true);     //定义 单个对象 对象
            json_BatInfo.put("item_no", m_Item_PLU_List.get(i).getplu_code());      //条码
            json_BatInfo.put("item_name", m_Item_PLU_List.get(i).getplu_name());    //名称
            json_BatInfo.put("sale_price", m_Item_PLU_List.get(i).getunit_price()); //单价
            json_BatInfo.put("item_type", m_Item_PLU_List.get(i).getby_count());    //条码类型
            json_itemArray.add(json_BatInfo);
        }

        /*jsondata使用AES加密*/
        String encryptedData = AESHelper.encrypt(json_itemArray.toString());

        // jsondata holds AESHelper's ciphertext of the item array, and the signed string below
        // uses that ciphertext, so sign is computed over the encrypted form, not the plain item
        // list.
        mJsonObjectTemp.put("jsondata", encryptedData);
        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="    +strModle;                       // 接口
        str_param += "&branch_id="+comm_funs.getSerialNumber();    // 序列号
        str_param += "&branch_key="+uuid;                          // 秘钥
        str_param += "&jsondata="+encryptedData;                   // Jsondata
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                         // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param)); //生成签名

        return mJsonObjectTemp.toString();           //返回json字串
    }

    /*
        交易记录上传处理
    */
    public static String Json_UpLoadWeightNotes_Info(String strModle,
                                                     ArrayList<weight_notes> _weightList){
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
         */

        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());       //序列号
        mJsonObjectTemp.put("branch_key", uuid);      //秘钥...商户号
        mJsonObjectTemp.put("action", strModle);      //接口
        mJsonObjectTemp.put("encrypt", "1"); //加密标识
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //输入的时间戳

        //生鲜地理位置区域编号, AES加密后发送
        mJsonObjectTemp.put("model", AESHelper.encrypt(sys_variable.str_area_city));

        // model, put just above, carries sys_variable.str_area_city encrypted with AESHelper; like
        // encrypt, it is sent but not part of the signed string.
        JSONArray json_itemArray = new JSONArray();          //定义jsondata

        /*从交易记录列表中提取信息*/
        for (int i=0; i<_weightList.size(); i++){
            // One object per weight_notes record, covering the whole list in order; an empty list
            // still yields "[]", which is encrypted and signed like any other payload.
            JSONObject json_BatInfo = new JSONObject(true);     //定义 单个对象 对象

            json_BatInfo.put("weight_id", _weightList.get(i).getmID());          //称重流水号
            json_BatInfo.put("item_code", _weightList.get(i).getitem_code());    //物品编码
            json_BatInfo.put("item_name", _weightList.get(i).getitem_name());    //名称
            json_BatInfo.put("sale_price", _weightList.get(i).getsale_price()); //价格单价
            json_BatInfo.put("sale_weight", _weightList.get(i).getsale_weight()); //重量
            json_BatInfo.put("sale_count", _weightList.get(i).getsale_count());  //总计数量
            json_BatInfo.put("sale_money", _weightList.get(i).getsale_money());  //扣费总额
            json_BatInfo.put("ini_weight", _weightList.get(i).getini_weight());  //AI识别货重
            json_BatInfo.put("tare_weight", _weightList.get(i).gettare_weight()); //扣皮货重
            json_BatInfo.put("bar_code", _weightList.get(i).getbar_code());

            json_BatInfo.put("oper_code", _weightList.get(i).getoper_code());

            json_BatInfo.put("ai_sid", _weightList.get(i).getai_sid());
            json_BatInfo.put("is_recognize_ok", _weightList.get(i).getis_recognize_ok());
            json_BatInfo.put("is_top", _weightList.get(i).getis_top());

            json_BatInfo.put("oper_time", _weightList.get(i).getoper_time());

            json_itemArray.add(json_BatInfo);
        }

        /*jsondata使用AES加密*/
        String encryptedData = AESHelper.encrypt(json_itemArray.toString());

        // As in Json_UpLoadItem_Info, the ciphertext is both the jsondata value and the value that
        // gets signed.
        mJsonObjectTemp.put("jsondata", encryptedData);

        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="    +strModle;                       // 接口
        str_param += "&branch_id="+comm_funs.getSerialNumber();    // 序列号
        str_param += "&branch_key="+uuid;                          // 秘钥
        str_param += "&jsondata="+encryptedData;                       // Jsondata
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                         // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param)); //生成签名

        return mJsonObjectTemp.toString();           //返回json字串
    }


    /*
        交易图片更新
     */
    public static String Json_UpDateItemImage_Info(String strModle){
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

           /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
         */
        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());       //序列号
        mJsonObjectTemp.put("branch_key", uuid);      //秘钥...商户号
        mJsonObjectTemp.put("action", strModle);      //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //输入的时间戳

        JSONArray json_itemArray = new JSONArray();          //定义jsondata

        // jsondata is the fixed text "500" here, and the signed string repeats the same literal;
        // the two must change together or sign stops matching.
        mJsonObjectTemp.put("jsondata", "500");

        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="    +strModle;                       // 接口
        str_param += "&branch_id="+comm_funs.getSerialNumber();    // 序列号
        str_param += "&branch_key="+uuid;                          // 秘钥
        str_param += "&jsondata="+"500";       // Jsondata
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                         // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param)); //生成签名

        return mJsonObjectTemp.toString();           //返回json字串

    }

    /*
        交易图片--更新完成通知，对已完成更新的回撤通知
     */
    public static String Json_postResult_Info(String strModle,
                                              ArrayList<String> m_Item_PLU_List){
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

           /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
         */
        //JSONObject 默认是按key排好序的
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());       //序列号
        mJsonObjectTemp.put("branch_key", uuid);      //秘钥...商户号
        mJsonObjectTemp.put("action", strModle);      //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));   //输入的时间戳

        JSONArray json_itemArray = new JSONArray();          //定义jsondata

        /*从条码列表中提取PLU信息*/
        for (int i=0; i< m_Item_PLU_List.size(); i++){
            // Each barcode becomes {"item_no": code}; a null element makes toString throw
            // NullPointerException.
            JSONObject json_BatInfo = new JSONObject(true);     //定义 单个对象 对象
            json_BatInfo.put("item_no", m_Item_PLU_List.get(i).toString());
            json_itemArray.add(json_BatInfo);
        }
        mJsonObjectTemp.put("jsondata", json_itemArray.toString());

        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="    +strModle;                       // 接口
        str_param += "&branch_id="+comm_funs.getSerialNumber();    // 序列号
        str_param += "&branch_key="+uuid;                          // 秘钥
        str_param += "&jsondata="+json_itemArray.toString();       // Jsondata
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                         // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param)); //生成签名

        return mJsonObjectTemp.toString();           //返回json字串

    }


    /*
        构造发送交易检查软件升级JSON包 Json_CheckApkUpdate_Info
    */
    public static String Json_CheckApkUpdate_Info(String strModle){
        String        uuid = PubInfo.Get_Branch_ID();
        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
        */
        /*JSONObject 默认是按key排好序的*/
        JSONObject mJsonObjectTemp = new JSONObject(true);
        mJsonObjectTemp.put("branch_id", comm_funs.getSerialNumber());  //序列号
        mJsonObjectTemp.put("branch_key", uuid);                        //秘钥
        mJsonObjectTemp.put("action", strModle);                    //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));    /*输入的时间戳*/

        /*构造jsondata*/
        JSONObject mJsonObjectData = new JSONObject(true);

        // The payload gathers the device serial, app, scale, model and database versions,
        // activation code, area and AI type; its toString text fills jsondata and is signed
        // unchanged.
        mJsonObjectData.put("uuid",     comm_funs.getSerialNumber());
        mJsonObjectData.put("soft_ver", comm_funs.getVersionName());
        mJsonObjectData.put("escale_verno", comm_funs.get_eScaleWeightVerNo());
        mJsonObjectData.put("versioncode", comm_funs.getVersionCode());
        mJsonObjectData.put("ai_branchno",  comm_funs.getAiBranchNo());
        mJsonObjectData.put("db_version",   comm_funs.get_dbVersion());
        mJsonObjectData.put("activation_code",   comm_funs.get_activation_code());
        mJsonObjectData.put("area_city", comm_funs.get_area_city());       // 生鲜地理位置信息
        // String.valueOf turns ai_factory_flag into text, so ai_type is sent as a quoted string.
        mJsonObjectData.put("ai_type", String.valueOf(sys_variable.ai_factory_flag));       // AI识别类型

        mJsonObjectTemp.put("jsondata", mJsonObjectData.toString());

        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="+strModle;
        str_param += "&branch_id="+comm_funs.getSerialNumber();   // 序列号
        str_param += "&branch_key="+uuid;                         // app的key
        str_param += "&jsondata="+mJsonObjectData.toString();
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                        // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param));

        return mJsonObjectTemp.toString();      // 返回json字串
    }

    /*
        获取应用信息，用于激活认证服务器上的在线状态
     */
    public static String Json_GetUpLoad_Info(){
        // Returns only the data object, with no envelope, timestamp or sign; its keys are those of
        // Json_CheckApkUpdate_Info's jsondata without area_city and ai_type.
        JSONObject mJsonObjectData = new JSONObject(true);
        //应用软件版本
        mJsonObjectData.put("uuid",     comm_funs.getSerialNumber());
        mJsonObjectData.put("soft_ver", comm_funs.getVersionName());
        //电子秤内核版本
        mJsonObjectData.put("escale_verno", comm_funs.get_eScaleWeightVerNo());
        //软件版本号
        mJsonObjectData.put("versioncode", comm_funs.getVersionCode());
        //AI模型版本号
        mJsonObjectData.put("ai_branchno",  comm_funs.getAiBranchNo());
        //数据库版本号
        mJsonObjectData.put("db_version",   comm_funs.get_dbVersion());        //电子秤内核版本
        mJsonObjectData.put("escale_verno", comm_funs.get_eScaleWeightVerNo());
        //激活码
        mJsonObjectData.put("activation_code",   comm_funs.get_activation_code());


        return mJsonObjectData.toString();
    }

    /*
        构造发送自检，ai 版本升级更新图片
    */
    public static String Json_CheckImageUpdateBack_Info(String strModle,
                                                        int nFrom, //循环开始索引
                                                        int nTo  //循环结束索引
    ){

        // Collects item numbers of images already marked done, filled by the loop below.
        ArrayList<String>  m_upload_img_no_list = new ArrayList<>();

        long currentTimeMillis = System.currentTimeMillis();      //毫秒数
        String timestamp = Long.toString(currentTimeMillis & 0xffffffffL);     //时间戳(long)

        /*构造JSON数据*/
        /*
            {
                "branch_id": "",
                "branch_key": "",
                "action":  "",
                "jsondata": [   ],
                "timestamp": 11111
            }
        */
        /*JSONObject 默认是按key排好序的*/
        JSONObject mJsonObjectTemp = new JSONObject(true);
        // This request identifies the device by PubInfo.Get_Branch_ID and sends the fixed
        // branch_key "123", whereas the other requests that carry branch_id send the comm_funs
        // serial number there.
        mJsonObjectTemp.put("branch_id", PubInfo.Get_Branch_ID());  //序列号
        mJsonObjectTemp.put("branch_key", "123");                        //秘钥
        mJsonObjectTemp.put("action", strModle);                    //接口
        mJsonObjectTemp.put("timestamp", Long.parseLong(timestamp));    /*输入的时间戳*/

        // Scans the global Comm_App.g_Comm_App_PLUImageList from nFrom inclusive to nTo exclusive
        // and keeps item numbers whose getbDoneFlg() is 1; e.g. flags 1, 0, 1 on items 001, 002,
        // 003 keep 001 and 003. Both bounds must lie within that list.
        for (int i=nFrom; i<nTo; i++){
            //PLU图片更新状态进行动态识别，1：图片更新成功，0：图片待更新
            if (Comm_App.g_Comm_App_PLUImageList.get(i).getbDoneFlg() == 1){
                m_upload_img_no_list.add( Comm_App.g_Comm_App_PLUImageList.get(i).getItem_no());
            }

        }

        // jsondata is ArrayList.toString, giving text like "[001, 003]" with unquoted items and ",
        // " separators; that exact text is also what gets signed.
        mJsonObjectTemp.put("jsondata", m_upload_img_no_list.toString());

        /*构造待加密的字串*/
        String str_param = "";
        str_param  = "action="+strModle;
        str_param += "&branch_id="+PubInfo.Get_Branch_ID();   // 序列号
        str_param += "&branch_key="+ "123";                         // app的key
        str_param += "&jsondata="+m_upload_img_no_list.toString();
        str_param += "&timestamp="+timestamp;
        str_param += "&key=YOUR_SIGN_KEY";                    // MD5_KEY

        /*sign签名加密串*/
        mJsonObjectTemp.put("sign", MD5(str_param));

        return mJsonObjectTemp.toString();      // 返回json字串
    }


    /*
        发送交易条码激活信息，仅用于激活
     */
    public static String  Json_aiAictivate_Info(String s_aiCode, String s_StoreId, String s_StoreName){
           /*构造JSON数据*/
        //JSONObject 默认是按key排好序的
        JSONObject JsonObject_Data = new JSONObject(true);

        // A flat, unsigned activation body; deviceNo is the same serial number that the signed
        // requests send as branch_id.
        JsonObject_Data.put("companyId",     sys_variable.CJAICompanyID);
        JsonObject_Data.put("deviceNo",      comm_funs.getSerialNumber());
        JsonObject_Data.put("activationCode",s_aiCode);
        JsonObject_Data.put("macId",         comm_funs.getVersionCode());
        JsonObject_Data.put("activateStoreName",  s_StoreName);
        JsonObject_Data.put("activateStoreId", s_StoreId);
        JsonObject_Data.put("activateVersion",   comm_funs.getVersionName());

        return JsonObject_Data.toString();           //返回json字串
    }

    /*
        签名实现...MD5算法
     */
    public static String MD5(String sourceStr) {
        // Returns 32 lowercase hex characters for the 16-byte digest, or null if MD5 is
        // unavailable or hashing fails.
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text in the signed string,
            // such as Chinese item names inside jsondata, is hashed in that encoding.
            messageDigest.update(sourceStr.getBytes());
            byte b[] = messageDigest.digest();
            int i;
            StringBuffer buffer = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so -1 becomes 255 and prints "ff"; values under 16 get a
                // leading zero, e.g. 10 prints "0a", keeping two characters per byte.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");
                buffer.append(Integer.toHexString(i));
            }
            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and null returned, so callers get no hash rather than an
            // exception.
            return null;
        }
        return result;
    }
}
