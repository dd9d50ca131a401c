/*
 * Decides whether one scale operation on a product should be reported as a loss-prevention
 * exception, and forwards damage, stocktaking, sales and monitored-product records to a SaaS
 * client. collectLossPreventProducts first checks the license, its arguments and a JSON loss
 * configuration read from the settings. It then stops if the time is outside the monitoring window
 * or the device's license is white-listed. Otherwise it runs a series of independent rules (key
 * product, recognition mismatch, tare, price changes, discounts), and each rule that fires adds a
 * detail entry; any entries are packed into one ExceptionTaskBean and handed to the AI update
 * manager. The other four methods share a lazily fetched FreshSaasClient in the saasClient field.
 * Every public method turns exceptions into an SFMqErrorCode result instead of throwing.
 */
package com.mitator.scale.sync.product.lossprevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.mitator.auth.utils.MobileUtils;
import com.mitator.fresh.data.collector.client.sdk.vo.ExceptionTaskDetailVO;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.config.SFMethods;
import com.mitator.recognition.online.upload.bean.ExceptionTaskBean;
import com.mitator.recognition.util.GsonUtils;
import com.mitator.saas.fresh.domain.edge.DamageBean;
import com.mitator.saas.fresh.domain.edge.StocktakingBean;
import com.mitator.saas.fresh.domain.edge.TransactionBean;
import com.mitator.saas.fresh.response.KeyProductsBean;
import com.mitator.saas.fresh.response.ProductLossConfig;
import com.mitator.saas.fresh.response.ProductLossConfig.WhiteListBean;
import com.mitator.saas.fresh.sdk.FreshSaasClient;
import com.mitator.saas.fresh.sdk.FreshSaasSettingsConfig;
import com.mitator.scale.sync.product.SFMqErrorCode;
import com.mitator.scale.sync.product.bean.SFLossPreventMonitorBean;
import com.mitator.scale.sync.product.bean.SFLossPreventProductBean;
import com.mitator.scale.sync.product.config.ProductUtils;
import com.mitator.scale.sync.product.log.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * describe:防盗损 业务类
 */
public class SFLossPreventManager {
    /**
     * Lock that guards the lazy creation of the single instance in getInstance.
     */
    private static final Object instanceLock = new Object();

    /**
     * Application context taken from the first caller's context; used for license and store
     * lookups, the device serial and the other managers.
     */
    private Context appContext;
    private static SFLossPreventManager instance;
    /**
     * Filled lazily by damage, stocktaking, transaction and uploadMonitorProducts, and reused by
     * all of them once it is non-null; collectLossPreventProducts never touches it.
     */
    private FreshSaasClient saasClient;

    /**
     * Receives the built exception tasks and supplies the device id; the cast throws
     * ClassCastException if the shared instance is not an SFAiUpdateManager.
     */
    private SFAiUpdateManager aiUpdateManager;
    /**
     * Source of the loss-prevention configuration JSON string that collectLossPreventProducts
     * parses on every call.
     */
    private FreshSaasSettingsConfig settingsConfig;

    private SFLossPreventManager(Context context){
        // The singleton lives as long as the process, so the application context is stored rather
        // than whatever context the caller passed.
        this.appContext = context.getApplicationContext();
        this.aiUpdateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(appContext);
        this.settingsConfig = FreshSaasSettingsConfig.getInstance(appContext);
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored
     * once the instance exists.
     */
    public static SFLossPreventManager getInstance(Context context){
        synchronized (instanceLock){
            if(instance == null){
                instance = new SFLossPreventManager(context);
            }
        }
        return instance;
    }

    /**
     * 采集商品异常防盗损
     * @param recognitionProList 按置信率降序排序（第一个即置信率最高）
     */
    public SFMqErrorCode collectLossPreventProducts(SFLossPreventParam lossPreventParam, SFLossPreventProductBean curPro, List<SFLossPreventProductBean> recognitionProList){
        // The checks run in a fixed order: license, product, parameters, requestId, configuration
        // text, parsing, time window, white list. Each one returns early, so every later step can
        // rely on the values checked before it.
        try {
            // The license number is reused below: it is matched against the white list and copied
            // onto the exception task.
            String licenseNo = SFMethods.getAuthLicenseNo(appContext);
            if(TextUtils.isEmpty(licenseNo)){
                ProductUtils.log("sf loss pre manager, LICENSE_NOT_ACTIVATED");
                return SFMqErrorCode.LICENSE_NOT_ACTIVATED;
            }
            if(curPro == null){
                ProductUtils.log("sf loss pre manager, PARAM_ERROR 商品为空");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("商品为空(null)");
            }
            if(lossPreventParam == null){
                ProductUtils.log("sf loss pre manager, PARAM_ERROR 防盗损配置参数为空");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("防盗损配置参数为空(null)");
            }
            if(TextUtils.isEmpty(lossPreventParam.getRequestId())){
                ProductUtils.log("sf loss pre manager, PARAM_ERROR requestId为空");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("requestId为空");
            }

            // Any exception in this try block, including a failed lookup here, ends in the catch
            // below as UNKNOWN with the exception message.
            String productLossConfigStr = settingsConfig.getProductLossConfig().getProductLossConfig();
            if(TextUtils.isEmpty(productLossConfigStr)){
                ProductUtils.log("sf loss pre manager, PARAM_ERROR 未获取到防损配置信息");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("未获取到防损配置信息");
            }

            ProductLossConfig productLossConfig = GsonUtils.fromJson(productLossConfigStr, ProductLossConfig.class);
            if(productLossConfig == null){
                ProductUtils.log("sf loss pre manager, PARAM_ERROR 防损配置信息解析失败");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("防损配置信息解析失败");
            }
            // Outside the configured monitoring window nothing is evaluated or collected, and the
            // caller gets INVALID_STATUS.
            if (!ProductUtils.isInTimeRange(productLossConfig.getMonitoring_start_time(), productLossConfig.getMonitoring_end_time())){
                ProductUtils.log("防盗损不在监听时间内");
                ProductUtils.log("sf loss pre manager, INVALID_STATUS 防盗损不在监听时间内");
                return SFMqErrorCode.INVALID_STATUS.setExtraMessage("防盗损不在监听时间内");
            }
            // The white list is held as an untyped object, so it is turned back into text with
            // toString() and parsed as a list of WhiteListBean. A licenseNo match switches off
            // every rule for this device.
            Object whiteListObj = productLossConfig.getWhite_list();
            if(whiteListObj != null){
                List<WhiteListBean> exceptionList = GsonUtils.fromJson(whiteListObj.toString(), new TypeToken<List<WhiteListBean>>(){}.getType());
                boolean isInWhiteList = false;
                for (int i = 0; i < exceptionList.size(); i++) {
                    if(licenseNo.equals(exceptionList.get(i).licenseNo)){
                        isInWhiteList = true;
                        break;
                    }
                }
                if(isInWhiteList){
                    ProductUtils.log("sf loss pre manager collect, in white list");
                    return SFMqErrorCode.INVALID_STATUS.setExtraMessage("当前设备为白名单设备，不进行监控");
                }
            }
            ProductUtils.log("sf loss pre manager start process, param:"+lossPreventParam+", product:"+curPro);
            // Gathers one entry per rule that fires. Several rules can fire for the same
            // operation, and entries are appended in the order the checks run.
            List<ExceptionTaskDetailVO> taskDetailList = new ArrayList<>();
            // Key products are matched by comparing the configured plu string with the product's
            // plu turned into text. The break stops after the first match, so at most one
            // key_products entry is added.
            Object keyProductsBean = productLossConfig.getKey_products();
            if(keyProductsBean != null){
                List<KeyProductsBean> keyProducts = GsonUtils.fromJson(keyProductsBean.toString(), new TypeToken<List<KeyProductsBean>>(){}.getType());
                for (int i = 0; i < keyProducts.size(); i++) {
                    if(keyProducts.get(i).plu.equals(""+curPro.getPlu())){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.key_products.name());
                        Map<String, String> keyProductsMap = new HashMap<>();
                        keyProductsMap.put("option_key", "key_products");
                        keyProductsMap.put("name", curPro.getName()+"");
                        keyProductsMap.put("plu", curPro.getPlu()+"");
                        taskDetailVO.setContent(GsonUtils.toJson(keyProductsMap));
                        taskDetailList.add(taskDetailVO);
                        break;
                    }
                }
            }
            // Each switch in the configuration is a string. Boolean.parseBoolean enables a rule
            // only for "true" in any letter case, and null or any other text leaves it off.
            if(Boolean.parseBoolean(productLossConfig.getException_mark_switch())){
                if(recognitionProList != null && recognitionProList.size() > 0){
                    // The list is sorted by confidence, highest first, so index 0 is the
                    // recognizer's top candidate.
                    SFLossPreventProductBean maxPro = recognitionProList.get(0);
                    double markRecognitionRate = productLossConfig.getMark_recognition_rate();
                    // Scores are fractions, scaled by 100 to compare in percentage points with
                    // mark_recognition_rate. For example, top 0.92 against chosen 0.60 gives 92 −
                    // 60 = 32, which exceeds a rate of 20, so an entry is added. A chosen product
                    // with score 0 or below is skipped, as is a case where the chosen plu equals
                    // the top candidate's.
                    if(curPro.getMatchScore() > 0 && curPro.getPlu() != maxPro.getPlu() && Math.abs(maxPro.getMatchScore()*100 - curPro.getMatchScore()*100) > markRecognitionRate){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.mark.name());
                        Map<String, String> markRecognitionMap = new HashMap<>();
                        markRecognitionMap.put("option_key", "mark_recognition_rate");
                        markRecognitionMap.put("recognizeName", maxPro.getName()+"");
                        markRecognitionMap.put("recognizePlu", maxPro.getPlu()+"");
                        markRecognitionMap.put("recognizeRate", ProductUtils.formatTwoDecimals(maxPro.getMatchScore()*100)+"%");
                        taskDetailVO.setContent(GsonUtils.toJson(markRecognitionMap));
                        taskDetailList.add(taskDetailVO);
                    }
                    // The price rule fires only when the top candidate is a different product and
                    // is dearer than the chosen one by more than mark_recognition_price yuan. For
                    // example, 30 against 12 with a threshold of 10 gives a difference of 18, so
                    // an entry is added. Both recognition rules use type mark and differ only by
                    // option_key.
                    double markRecognitionPrice = productLossConfig.getMark_recognition_price();
                    if(maxPro.getPlu() != curPro.getPlu() && maxPro.getUnitPriceYuan() > curPro.getUnitPriceYuan() && Math.abs(maxPro.getUnitPriceYuan() - curPro.getUnitPriceYuan()) > markRecognitionPrice){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.mark.name());
                        Map<String, String> markRecognitionMap = new HashMap<>();
                        markRecognitionMap.put("option_key", "mark_recognition_price");
                        markRecognitionMap.put("recognizeName", maxPro.getName()+"");
                        markRecognitionMap.put("recognizePlu", maxPro.getPlu()+"");
                        markRecognitionMap.put("recognizePrice", maxPro.getUnitPriceYuan()+ "元/"+maxPro.getPriceUnitStr());
                        taskDetailVO.setContent(GsonUtils.toJson(markRecognitionMap));
                        taskDetailList.add(taskDetailVO);
                    }
                }
            }

            if(Boolean.parseBoolean(productLossConfig.getException_peel())){
                double peelWeight = productLossConfig.getPeel_weight();
                // Tare is compared in grams against peel_weight. Counted products are excluded
                // whatever their tare.
                if(curPro.getTareWeightG() > peelWeight && !curPro.isCountProduct()){
                    ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                    taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.peel.name());
                    Map<String, String> peelMap = new HashMap<>();
                    peelMap.put("option_key", "peel_weight");
                    peelMap.put("weight", curPro.getTareWeightG()+"g");
                    taskDetailVO.setContent(GsonUtils.toJson(peelMap));
                    taskDetailList.add(taskDetailVO);
                    Log.e("LDMLDM:去皮","去皮异常"+curPro.getTareWeightG()+"g\npeel_weight:"+peelWeight);
                }
            }
            // Price changes are checked by sub-rules keyed on the operation type. Operations other
            // than ModifyUnitPrice use the first block; ModifyUnitPrice and ModifyTotalPrice have
            // their own checks further down.
            if(Boolean.parseBoolean(productLossConfig.getException_price_adjustment())){
                double priceAdjustmentRange = productLossConfig.getPrice_adjustment_range();
                double priceAdjustmentAmount = productLossConfig.getPrice_adjustment_amount();
                if(lossPreventParam.getOperationType() != SFLossPreventParam.OperationType.ModifyUnitPrice){
                    // A positive original price in fen is required, which also keeps the division
                    // by the original yuan price below away from zero.
                    if(curPro.getOriginalUnitPriceFen() > 0){
                        // Absolute unit-price change in yuan against price_adjustment_amount. For
                        // example, original 10 and current 7 with an amount of 2 gives a change of
                        // 3, which is above 2, so a price_adjustment entry is added.
                        if(Math.abs(curPro.getUnitPriceYuan() - curPro.getOriginalUnitPriceYuan()) > priceAdjustmentAmount){
                            ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                            taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                            Map<String, String> priceAjustMap = new HashMap<>();
                            priceAjustMap.put("option_key", "price_adjustment");
                            priceAjustMap.put("name", curPro.getName());
                            priceAjustMap.put("plu", curPro.getPlu()+"");
                            priceAjustMap.put("originalPrice", curPro.getOriginalUnitPriceYuan()+"元/"+curPro.getPriceUnitStr());
                            priceAjustMap.put("currentPrice", curPro.getUnitPriceYuan()+"元/"+curPro.getPriceUnitStr());
                            taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                            taskDetailList.add(taskDetailVO);
                            Log.e("LDMLDM:单价改动金额异常","永久改价");
                        }
                        if(curPro.getOriginalUnitPriceFen() > 0){
                            // Percentage test on the same change: the allowed change is original ×
                            // range/100. With original 10, current 7 and range 20, the limit is 2
                            // and the change is 3, so a price_adjustment_range entry is added as
                            // well.
                            if(curPro.getOriginalUnitPriceYuan()*(priceAdjustmentRange/100) < Math.abs(curPro.getUnitPriceYuan() - curPro.getOriginalUnitPriceYuan())){
                                ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                                taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                                Map<String, String> priceAjustMap = new HashMap<>();
                                priceAjustMap.put("option_key", "price_adjustment_range");
                                priceAjustMap.put("name", curPro.getName());
                                priceAjustMap.put("plu", curPro.getPlu()+"");
                                priceAjustMap.put("originalPrice", curPro.getOriginalUnitPriceYuanStr()+"元/"+curPro.getPriceUnitStr());
                                priceAjustMap.put("currentPrice", curPro.getUnitPriceYuanStr()+"元/"+curPro.getPriceUnitStr());
                                priceAjustMap.put("range", ProductUtils.formatTwoDecimals(priceAdjustmentRange)+"%");
                                // rangePercentage is how many percentage points the change goes
                                // beyond the allowed range, not the whole change. In the example,
                                // 3/10 × 100 − 20 gives "10.00%".
                                priceAjustMap.put("rangePercentage", ProductUtils.formatTwoDecimals(Math.abs(curPro.getOriginalUnitPriceYuan() - curPro.getUnitPriceYuan())/curPro.getOriginalUnitPriceYuan() * 100 - priceAdjustmentRange)+"%");
                                taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                                taskDetailList.add(taskDetailVO);
                                Log.e("LDMLDM:单价改动范围异常1", "");
                            }
                        }
                    }
                }
                // For an explicit unit-price change the same percentage rule applies, also guarded
                // by a positive original price.
                if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.ModifyUnitPrice){
                    if(curPro.getOriginalUnitPriceFen() > 0) {
                        if(Math.abs(curPro.getOriginalUnitPriceYuan() - curPro.getUnitPriceYuan()) > curPro.getOriginalUnitPriceYuan() * priceAdjustmentRange/100) {
                            ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                            taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                            Map<String, String> priceAjustMap = new HashMap<>();
                            priceAjustMap.put("option_key", "price_adjustment_range");
                            priceAjustMap.put("name", curPro.getName());
                            priceAjustMap.put("plu", curPro.getPlu() + "");
                            priceAjustMap.put("originalPrice", curPro.getOriginalUnitPriceYuanStr() + "元/" + curPro.getPriceUnitStr());
                            priceAjustMap.put("currentPrice", curPro.getUnitPriceYuanStr() + "元/" + curPro.getPriceUnitStr());
                            priceAjustMap.put("range", ProductUtils.formatTwoDecimals(priceAdjustmentRange)+"%");
                            priceAjustMap.put("rangePercentage", ProductUtils.formatTwoDecimals(Math.abs(curPro.getOriginalUnitPriceYuan() - curPro.getUnitPriceYuan())/curPro.getOriginalUnitPriceYuan() * 100 - priceAdjustmentRange)+"%");
                            taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                            taskDetailList.add(taskDetailVO);
                        }
                    }
                }

                // Total-price percentage rule for ModifyTotalPrice. For example, original total 50
                // and current 40 with a range of 10 allows a change of 5; the change is 10, so an
                // entry is added with rangePercentage 20 − 10 = "10.00%". The guard tests the
                // original unit price in fen, not the total.
                double totalPriceAdjustmentRange = productLossConfig.getTotal_price_adjustment_range();
                if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.ModifyTotalPrice){
                    if(curPro.getOriginalUnitPriceFen() > 0) {
                        double originalTotalPriceYuan = curPro.getOriginalTotalPriceYuan();
                        double currentTotalPriceYuan = curPro.getTotalPriceYuan();
                        double totalChangeYuan = originalTotalPriceYuan - currentTotalPriceYuan;
                        if(Math.abs(totalChangeYuan) > originalTotalPriceYuan * totalPriceAdjustmentRange/100) {
                            ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                            taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                            Map<String, String> priceAjustMap = new HashMap<>();
                            priceAjustMap.put("option_key", "total_price_adjustment_range");
                            priceAjustMap.put("name", curPro.getName());
                            priceAjustMap.put("plu", curPro.getPlu() + "");
                            priceAjustMap.put("originalPrice", ProductUtils.formatTwoDecimals(originalTotalPriceYuan)+ "元");
                            priceAjustMap.put("currentPrice", ProductUtils.formatTwoDecimals(currentTotalPriceYuan)+ "元");
                            // Unlike the unit-price entries, the range here is written as the raw
                            // double, for example "10.0%", not through formatTwoDecimals.
                            priceAjustMap.put("range", totalPriceAdjustmentRange + "%");
                            priceAjustMap.put("rangePercentage", ProductUtils.formatTwoDecimals(Math.abs(totalChangeYuan)/originalTotalPriceYuan * 100 - totalPriceAdjustmentRange) + "%");
                            taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                            taskDetailList.add(taskDetailVO);
                        }
                    }
                }

                // Amount rule for an explicit unit-price change. It has no positive-original
                // guard, and together with the percentage rule above, one change can produce both
                // a range entry and an amount entry.
                if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.ModifyUnitPrice){
                    if(Math.abs(curPro.getOriginalUnitPriceYuan() - curPro.getUnitPriceYuan()) > priceAdjustmentAmount){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                        Map<String, String> priceAjustMap = new HashMap<>();
                        priceAjustMap.put("option_key", "price_adjustment");
                        priceAjustMap.put("name", curPro.getName());
                        priceAjustMap.put("plu", curPro.getPlu()+"");
                        priceAjustMap.put("originalPrice", curPro.getOriginalUnitPriceYuanStr()+"元/"+curPro.getPriceUnitStr());
                        priceAjustMap.put("currentPrice", curPro.getUnitPriceYuanStr()+"元/"+curPro.getPriceUnitStr());
                        taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                        taskDetailList.add(taskDetailVO);
                    }
                }
               // Absolute total-price change in yuan against total_price_adjustment_amount, for
               // ModifyTotalPrice only and without a guard on the original price.
               double totalPriceAdjustmentAmount = productLossConfig.getTotal_price_adjustment_amount();
                if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.ModifyTotalPrice){
                    double originalTotalPriceYuan = curPro.getOriginalTotalPriceYuan();
                    double currentTotalPriceYuan = curPro.getTotalPriceYuan();
                    if(Math.abs(originalTotalPriceYuan - currentTotalPriceYuan) > totalPriceAdjustmentAmount){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.price_adjustment.name());
                        Map<String, String> priceAjustMap = new HashMap<>();
                        priceAjustMap.put("option_key", "total_price_adjustment");
                        priceAjustMap.put("name", curPro.getName());
                        priceAjustMap.put("plu", curPro.getPlu()+"");
                        priceAjustMap.put("originalPrice", ProductUtils.formatTwoDecimals(originalTotalPriceYuan)+"元");
                        priceAjustMap.put("currentPrice", ProductUtils.formatTwoDecimals(currentTotalPriceYuan)+"元");
                        taskDetailVO.setContent(GsonUtils.toJson(priceAjustMap));
                        taskDetailList.add(taskDetailVO);
                    }
                }
            }
            // Discounts are checked only for SingleDiscount and AllDiscount, each against its own
            // threshold. An operation value strictly below the threshold adds an entry, and a
            // value equal to it does not.
            if(Boolean.parseBoolean(productLossConfig.getException_discount())){
                if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.SingleDiscount){
                    double singleDiscount = productLossConfig.getSingle_discount();
                    if(lossPreventParam.getOperationValue() < singleDiscount){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.discount.name());
                        Map<String, String> discountMap = new HashMap<>();
                        discountMap.put("option_key", "single_discount");
                        discountMap.put("name", curPro.getName());
                        discountMap.put("plu", curPro.getPlu()+"");
                        discountMap.put("discount", lossPreventParam.getOperationValue()+"");
                        taskDetailVO.setContent(GsonUtils.toJson(discountMap));
                        taskDetailList.add(taskDetailVO);
                    }
                }else if(lossPreventParam.getOperationType() == SFLossPreventParam.OperationType.AllDiscount){
                    double globalDiscount = productLossConfig.getGlobal_discount();
                    if(lossPreventParam.getOperationValue() < globalDiscount){
                        ExceptionTaskDetailVO taskDetailVO = new ExceptionTaskDetailVO();
                        taskDetailVO.setExceptionType(ExceptionTaskDetailVO.ExceptionType.discount.name());
                        Map<String, String> discountMap = new HashMap<>();
                        discountMap.put("option_key", "global_discount");
                        discountMap.put("name", curPro.getName());
                        discountMap.put("plu", curPro.getPlu()+"");
                        discountMap.put("discount", lossPreventParam.getOperationValue()+"");
                        taskDetailVO.setContent(GsonUtils.toJson(discountMap));
                        taskDetailList.add(taskDetailVO);
                    }
                }
            }

            // With no entries the method returns INVALID_STATUS with a "normal operation" message,
            // so a result other than SUCCESS does not by itself mean an error.
            if(!taskDetailList.isEmpty()){
                ExceptionTaskBean exceptionTaskBean = new ExceptionTaskBean();
                exceptionTaskBean.setRequestId(lossPreventParam.getRequestId());

                // Fen amounts are cast to long, which drops any fractional fen.
                exceptionTaskBean.setAmount((long)curPro.getTotalPriceFen());
                exceptionTaskBean.setPriceUnit("元/"+ curPro.getPriceUnitStr());
                exceptionTaskBean.setSerialNumber(MobileUtils.getSerial(appContext));
                exceptionTaskBean.setPlu(curPro.getPlu()+"");
                exceptionTaskBean.setName(curPro.getName());
                // Counted products report the piece count × 1000 as weight, for example 3 pieces
                // as 3000. Other products report net grams, cast to long.
                if(curPro.isCountProduct()){
                    exceptionTaskBean.setWeight(curPro.getPcsCount()*1000L);
                }else{
                    exceptionTaskBean.setWeight((long)(curPro.getNetWeightG()));
                }

                exceptionTaskBean.setPrice((long)curPro.getUnitPriceFen());
                exceptionTaskBean.setPosNo(lossPreventParam.getScaleNo());
                exceptionTaskBean.setOperator(lossPreventParam.getOperator());
                exceptionTaskBean.setOperatorName(lossPreventParam.getOperatorName());
                exceptionTaskBean.setTaskDetailVOList(taskDetailList);
                exceptionTaskBean.setProductVersion(lossPreventParam.getAppVersion());
                exceptionTaskBean.setProductNo(lossPreventParam.getProductNo());
                exceptionTaskBean.setStoreNo(SFMethods.getAuthStoreNo(appContext));
                exceptionTaskBean.setLicenseNo(licenseNo);
                exceptionTaskBean.setRecordTime(System.currentTimeMillis());
                exceptionTaskBean.setDeviceNo(aiUpdateManager.getDeviceId());

                // SUCCESS here means collectExceptionTask returned without throwing.
                aiUpdateManager.collectExceptionTask(exceptionTaskBean);
                ProductUtils.log("sf loss pre manager, collect success");
                return SFMqErrorCode.SUCCESS;
            }

            return SFMqErrorCode.INVALID_STATUS.setExtraMessage("操作正常，不需要记录");
        } catch (Exception e) {
            ProductUtils.log("sf loss pre manager collect  exception:"+e.getMessage());
            return SFMqErrorCode.UNKNOWN.setExtraMessage(e.getMessage());
        }
    }


    /**
     * 记录报损数据
     */
    public SFMqErrorCode damage(DamageBean damageBean){
        // The client is requested with a null argument. If that yields nothing, UNINIT is returned
        // and the field stays null, so the next call asks again.
        try{
            if(saasClient == null){
                saasClient = FreshSaasClient.getInstance(null);
            }
            if(saasClient == null){
                LogWriter.log("sf loss pre manager, damage");
                return SFMqErrorCode.UNINIT.setExtraMessage("MQ服务未初始化");
            }

            // The client is checked before the argument, so a null bean with no client reports
            // UNINIT, not PARAM_ERROR.
            if(damageBean == null){
                LogWriter.log("sf loss pre manager, damage param is null");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("参数为null");
            }

            // The bean is passed on as received; any exception from the client becomes UNKNOWN
            // below.
            saasClient.damage(damageBean);
            LogWriter.log("sf loss pre manager, damage success");
            return SFMqErrorCode.SUCCESS;
        } catch (Exception e) {
            LogWriter.log("sf loss pre manager damage exception:"+e.getMessage());
            return SFMqErrorCode.UNKNOWN.setExtraMessage(e.getMessage());
        }
    }

    /**
     * 记录盘点数据
     */
    public SFMqErrorCode stocktaking(StocktakingBean stocktakingBean){
        // Same lazy client lookup and check order as damage: client first, then the argument.
        try{
            if(saasClient == null){
                saasClient = FreshSaasClient.getInstance(null);
            }
            if(saasClient == null){
                LogWriter.log("sf loss pre manager, stock taking");
                return SFMqErrorCode.UNINIT.setExtraMessage("MQ服务未初始化");
            }

            if(stocktakingBean == null){
                LogWriter.log("sf loss pre manager, stock taking param is null");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("参数为null");
            }

            saasClient.stocktaking(stocktakingBean);
            LogWriter.log("sf loss pre manager, stock taking success");
            return SFMqErrorCode.SUCCESS;
        } catch (Exception e) {
            LogWriter.log("sf loss pre manager stock taking exception:"+e.getMessage());
            return SFMqErrorCode.UNKNOWN.setExtraMessage(e.getMessage());
        }
    }

    /**
     * 记录销售数据
     */
    public SFMqErrorCode transaction(TransactionBean transactionBean){
        // Same lazy client lookup and check order as damage, applied to a sales record.
        try{
            if(saasClient == null){
                saasClient = FreshSaasClient.getInstance(null);
            }
            if(saasClient == null){
                LogWriter.log("sf loss pre manager, transaction");
                return SFMqErrorCode.UNINIT.setExtraMessage("MQ服务未初始化");
            }

            if(transactionBean == null){
                LogWriter.log("sf loss pre manager, transaction param is null");
                return SFMqErrorCode.PARAM_ERROR.setExtraMessage("参数为null");
            }

            saasClient.transaction(transactionBean);
            LogWriter.log("sf loss pre manager, transaction success");
            return SFMqErrorCode.SUCCESS;
        } catch (Exception e) {
            LogWriter.log("sf loss pre manager transaction exception:"+e.getMessage());
            return SFMqErrorCode.UNKNOWN.setExtraMessage(e.getMessage());
        }
    }


    /**
     * Uploads the list of monitored products under the given requestId, which is passed on without
     * any check.
     */
    public SFMqErrorCode uploadMonitorProducts(String requestId, List<SFLossPreventMonitorBean> products){
        try{
            if(saasClient == null){
                saasClient = FreshSaasClient.getInstance(null);
            }
            if(saasClient == null){
                LogWriter.log("sf loss pre manager, upload monitor UNINIT");
                return SFMqErrorCode.UNINIT.setExtraMessage("MQ服务未初始化");
            }

            // A null list is replaced by an empty one, so an empty configuration is still uploaded
            // instead of being rejected.
            if(products == null){
                products = new ArrayList<>();
            }

            List<Map<String, String>> monitorProducts = new ArrayList<>();
            // Each bean becomes a flat string map. The price is the unit price in fen as text, and
            // priceUnit gets the 元/ prefix. A null element throws and ends as UNKNOWN.
            for (SFLossPreventMonitorBean product : products) {
                Map<String, String> productMap = new HashMap<>();
                productMap.put("name", product.getName());
                productMap.put("plu", String.valueOf(product.getPlu()));
                productMap.put("status", String.valueOf(product.getStatus()));
                productMap.put("price", String.valueOf(product.getUnitPriceFen()));
                productMap.put("priceUnit", "元/"+product.getPriceUnitStr());
                monitorProducts.add(productMap);
            }
            // The request id and the built maps are handed to the client together; the success log
            // prints the maps sent.
            saasClient.uploadProductsConfig(monitorProducts, requestId);
            LogWriter.log("sf loss pre manager, upload monitor success:"+monitorProducts);
            return SFMqErrorCode.SUCCESS;
        } catch (Exception e) {
            LogWriter.log("sf loss pre manager upload config exception:"+e.getMessage());
            return SFMqErrorCode.UNKNOWN.setExtraMessage(e.getMessage());
        }
    }
}
