/*
 * Holds one loss-monitoring configuration as a plain serializable data holder, with no logic
 * beyond storing and returning values. Every field is public and most also have a getter and
 * setter, so a caller can reach the same storage either way and both routes behave the same.
 * Scalar settings are strings or doubles. The product and white-list collections are typed Object,
 * so they accept any value. Two static nested classes describe a white-list entry and a key
 * product, but no outer field is declared with either nested type.
 */
package com.mitator.saas.fresh.response;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping any member, including members of the nested classes, changes that identifier for
 * previously serialized data.
 */
public class ProductLossConfig implements Serializable {

    /**
     * group, notify_group and comm_type are independent strings, and nothing here checks or links
     * their values. Each starts as null until something sets it.
     */
    public String group;
    public String comm_type;//通讯方式
    /**
     * Because this is typed Object, the setter accepts anything, including null. A reader must
     * check the runtime type before casting.
     */
    public Object monitor_products;//监控产品

    /**
     * The accessor names keep the underscores of the fields, so the property name derived from
     * getMonitor_products under JavaBeans rules matches the field name monitor_products.
     */
    public Object getMonitor_products() {
        return monitor_products;
    }

    public void setMonitor_products(Object monitor_products) {
        this.monitor_products = monitor_products;
    }

    /**
     * exception_discount is declared further down. Java resolves fields anywhere in the class
     * body, so this setter and the getter below compile whatever the order.
     */
    public void setException_discount(String exception_discount) {
        this.exception_discount = exception_discount;
    }

    public String getException_discount() {
        return exception_discount;
    }

    /**
     * Like monitor_products and white_list, this is typed Object and carries no element type.
     * KeyProductsBean is never referenced from it in this class.
     */
    public Object key_products;
    public String exception_discount;//是否打开特殊产品折扣
    public Object white_list;//白名单

    public Object getKey_products() {
        return key_products;
    }

    public void setKey_products(Object key_products) {
        this.key_products = key_products;
    }

    public Object getWhite_list() {
        return white_list;
    }

    public void setWhite_list(Object white_list) {
        this.white_list = white_list;
    }

    public String notify_group;
    /**
     * The switch-like settings exception_mark_switch, exception_peel and
     * exception_price_adjustment are held as text rather than booleans. Any string is stored as
     * given, and an unset one stays null.
     */
    public String exception_mark_switch;
    /**
     * Double fields default to 0.0, so a freshly constructed config reports peel_weight 0.0 while
     * its matching exception_peel is still null.
     */
    public double peel_weight;
    public String exception_peel;
    /**
     * The per-item and total adjustment figures are stored side by side. Nothing here derives one
     * from another or checks that a range and its amount agree.
     */
    public double price_adjustment_range;
    public double price_adjustment_amount;
    public double total_price_adjustment_range;
    public double total_price_adjustment_amount;
    public double single_discount;
    public double global_discount;
    public String exception_price_adjustment;
    /**
     * The monitoring window bounds are raw strings. No format is parsed here, and nothing checks
     * that the start comes before the end.
     */
    public String monitoring_start_time;
    public String monitoring_end_time;
    /**
     * Both interception thresholds are primitive doubles, so they can never be null. An unset
     * threshold reads as 0.0, which looks the same as an explicit zero.
     */
    public double mark_recognition_rate;//标签识别频次拦截
    public double mark_recognition_price;//标签识别拦截的金额

    /**
     * Like every setter in this file, it assigns the argument directly with no validation, so null
     * or an empty string is stored as given.
     */
    public void setMonitoring_end_time(String monitoring_end_time) {
        this.monitoring_end_time = monitoring_end_time;
    }

    public String getMonitoring_end_time() {
        return monitoring_end_time;
    }

    public double getMark_recognition_rate() {
        return mark_recognition_rate;
    }

    public void setMark_recognition_rate(double mark_recognition_rate) {
        this.mark_recognition_rate = mark_recognition_rate;
    }

    public double getMark_recognition_price() {
        return mark_recognition_price;
    }

    public void setMark_recognition_price(double mark_recognition_price) {
        this.mark_recognition_price = mark_recognition_price;
    }

    public double getPeel_weight() {
        return peel_weight;
    }

    /**
     * Any double is accepted, including negatives, NaN and infinity. Any limit on tare weight has
     * to be enforced by the caller.
     */
    public void setPeel_weight(double peel_weight) {
        this.peel_weight = peel_weight;
    }

    public double getPrice_adjustment_range() {
        return price_adjustment_range;
    }

    public void setPrice_adjustment_range(double price_adjustment_range) {
        this.price_adjustment_range = price_adjustment_range;
    }

    public double getPrice_adjustment_amount() {
        return price_adjustment_amount;
    }

    public void setPrice_adjustment_amount(double price_adjustment_amount) {
        this.price_adjustment_amount = price_adjustment_amount;
    }

    public double getTotal_price_adjustment_range() {
        return total_price_adjustment_range;
    }

    public void setTotal_price_adjustment_range(double total_price_adjustment_range) {
        this.total_price_adjustment_range = total_price_adjustment_range;
    }

    public double getTotal_price_adjustment_amount() {
        return total_price_adjustment_amount;
    }

    public void setTotal_price_adjustment_amount(double total_price_adjustment_amount) {
        this.total_price_adjustment_amount = total_price_adjustment_amount;
    }

    /**
     * The discount values are kept exactly as set. This class neither applies them to a price nor
     * limits them to a range such as 0 to 1.
     */
    public double getSingle_discount() {
        return single_discount;
    }

    public void setSingle_discount(double single_discount) {
        this.single_discount = single_discount;
    }

    public double getGlobal_discount() {
        return global_discount;
    }

    public void setGlobal_discount(double global_discount) {
        this.global_discount = global_discount;
    }

    public void setMonitoring_start_time(String monitoring_start_time) {
        this.monitoring_start_time = monitoring_start_time;
    }

    public String getMonitoring_start_time() {
        return monitoring_start_time;
    }

    public void setException_mark_switch(String exception_mark_switch) {
        this.exception_mark_switch = exception_mark_switch;
    }

    public String getException_mark_switch() {
        return exception_mark_switch;
    }

    public void setException_peel(String exception_peel) {
        this.exception_peel = exception_peel;
    }

    public String getException_peel() {
        return exception_peel;
    }

    public void setException_price_adjustment(String exception_price_adjustment) {
        this.exception_price_adjustment = exception_price_adjustment;
    }

    public String getException_price_adjustment() {
        return exception_price_adjustment;
    }

    public String getNotify_group() {
        return notify_group;
    }

    public void setNotify_group(String notify_group) {
        this.notify_group = notify_group;
    }

    /**
     * It returns the public field directly, so a value written straight to group is visible here
     * without going through setGroup.
     */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }


    public String getComm_type() {
        return comm_type;
    }

    public void setComm_type(String comm_type) {
        this.comm_type = comm_type;
    }

    /**
     * Being a static nested class, it holds no reference to an enclosing ProductLossConfig. It can
     * be created and serialized on its own, and it implements Serializable separately from the
     * outer class.
     */
    public static class WhiteListBean implements Serializable {

        /**
         * This defaults to false on construction and can be toggled through setChecked. No other
         * field in the bean reads it.
         */
        public  boolean checked;

        public int id;
        public String storeName;
        public String deviceNo;
        public String licenseNo;
        public String serialNumber;
        /**
         * deviceName is typed Object, unlike the string fields around it, so callers must check
         * its runtime type before using it as text.
         */
        public Object deviceName;
        public String ip;
        /**
         * This is a primitive long, so an unset value reads as 0 rather than null. KeyProductsBean
         * uses an Object field of the same name instead.
         */
        public long lastModifiedDate;
        /**
         * priceStr is a free-standing string. No numeric price field exists in this bean to derive
         * it from.
         */
        public String priceStr;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public void setDeviceNo(String deviceNo) {
            this.deviceNo = deviceNo;
        }

        public String getLicenseNo() {
            return licenseNo;
        }

        public void setLicenseNo(String licenseNo) {
            this.licenseNo = licenseNo;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public Object getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(Object deviceName) {
            this.deviceName = deviceName;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public long getLastModifiedDate() {
            return lastModifiedDate;
        }

        public void setLastModifiedDate(long lastModifiedDate) {
            this.lastModifiedDate = lastModifiedDate;
        }

        public String getPriceStr() {
            return priceStr;
        }

        public void setPriceStr(String priceStr) {
            this.priceStr = priceStr;
        }

        /**
         * Boolean properties use the is prefix, so JavaBeans introspection sees a property named
         * checked with this getter and setChecked.
         */
        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Also static and independently serializable. Most descriptive fields are typed Object, so
     * only the String, int and boolean members have fixed types and defaults.
     */
    public static class KeyProductsBean implements Serializable {

        public  boolean checked;

        public String storeNo;
        public String name;
        public String code;
        public String plu;
        /**
         * price is an int and priceStr is a separate string, and neither is computed from the
         * other. For example, after setPrice(5) on a new bean, priceStr is still null.
         */
        public int price;
        public String priceUnit;
        /**
         * changePriceFlag, discountFlag and deleted are Object, so they may hold any value or
         * null. saleFlag, by contrast, is a primitive boolean that defaults to false.
         */
        public Object changePriceFlag;
        public Object discountFlag;
        public boolean saleFlag;
        public Object deleted;
        public Object packedDate;
        /**
         * sellBydDate and sellBydDateUnit keep their spelling in their accessors too. Renaming the
         * fields without the accessors would split the bean property from the field.
         */
        public Object sellBydDate;
        public Object sellBydDateUnit;
        public Object tareWeight;
        public Object tareUnit;
        public Object promotionPrice;
        public Object promotionMode;
        public Object promotionStartDateTime;
        public Object promotionEndDateTime;
        public Object shortCode;
        public Object shortName;
        public Object imageUrl;
        public Object objectName;
        public Object info;
        public Object endCreatedBy;
        public Object endCreatedDate;
        public Object endLastModifiedBy;
        public Object endLastModifiedDate;
        /**
         * Here lastModifiedDate is Object and defaults to null, whereas the white-list bean stores
         * a long that defaults to 0. Code that handles both must treat them differently.
         */
        public Object lastModifiedDate;
        public String priceStr;

        public String getStoreNo() {
            return storeNo;
        }

        public void setStoreNo(String storeNo) {
            this.storeNo = storeNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPlu() {
            return plu;
        }

        public void setPlu(String plu) {
            this.plu = plu;
        }

        public int getPrice() {
            return price;
        }

        /**
         * The value is stored unchanged. Negative or zero prices are accepted, and the unit in
         * priceUnit is not consulted.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        public String getPriceUnit() {
            return priceUnit;
        }

        public void setPriceUnit(String priceUnit) {
            this.priceUnit = priceUnit;
        }

        public Object getChangePriceFlag() {
            return changePriceFlag;
        }

        public void setChangePriceFlag(Object changePriceFlag) {
            this.changePriceFlag = changePriceFlag;
        }

        public Object getDiscountFlag() {
            return discountFlag;
        }

        public void setDiscountFlag(Object discountFlag) {
            this.discountFlag = discountFlag;
        }

        public boolean isSaleFlag() {
            return saleFlag;
        }

        public void setSaleFlag(boolean saleFlag) {
            this.saleFlag = saleFlag;
        }

        public Object getDeleted() {
            return deleted;
        }

        public void setDeleted(Object deleted) {
            this.deleted = deleted;
        }

        public Object getPackedDate() {
            return packedDate;
        }

        public void setPackedDate(Object packedDate) {
            this.packedDate = packedDate;
        }

        public Object getSellBydDate() {
            return sellBydDate;
        }

        public void setSellBydDate(Object sellBydDate) {
            this.sellBydDate = sellBydDate;
        }

        public Object getSellBydDateUnit() {
            return sellBydDateUnit;
        }

        public void setSellBydDateUnit(Object sellBydDateUnit) {
            this.sellBydDateUnit = sellBydDateUnit;
        }

        public Object getTareWeight() {
            return tareWeight;
        }

        public void setTareWeight(Object tareWeight) {
            this.tareWeight = tareWeight;
        }

        public Object getTareUnit() {
            return tareUnit;
        }

        public void setTareUnit(Object tareUnit) {
            this.tareUnit = tareUnit;
        }

        public Object getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(Object promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public Object getPromotionMode() {
            return promotionMode;
        }

        public void setPromotionMode(Object promotionMode) {
            this.promotionMode = promotionMode;
        }

        public Object getPromotionStartDateTime() {
            return promotionStartDateTime;
        }

        public void setPromotionStartDateTime(Object promotionStartDateTime) {
            this.promotionStartDateTime = promotionStartDateTime;
        }

        public Object getPromotionEndDateTime() {
            return promotionEndDateTime;
        }

        public void setPromotionEndDateTime(Object promotionEndDateTime) {
            this.promotionEndDateTime = promotionEndDateTime;
        }

        public Object getShortCode() {
            return shortCode;
        }

        public void setShortCode(Object shortCode) {
            this.shortCode = shortCode;
        }

        public Object getShortName() {
            return shortName;
        }

        public void setShortName(Object shortName) {
            this.shortName = shortName;
        }

        public Object getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(Object imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Object getObjectName() {
            return objectName;
        }

        public void setObjectName(Object objectName) {
            this.objectName = objectName;
        }

        public Object getInfo() {
            return info;
        }

        public void setInfo(Object info) {
            this.info = info;
        }

        public Object getEndCreatedBy() {
            return endCreatedBy;
        }

        public void setEndCreatedBy(Object endCreatedBy) {
            this.endCreatedBy = endCreatedBy;
        }

        public Object getEndCreatedDate() {
            return endCreatedDate;
        }

        public void setEndCreatedDate(Object endCreatedDate) {
            this.endCreatedDate = endCreatedDate;
        }

        public Object getEndLastModifiedBy() {
            return endLastModifiedBy;
        }

        public void setEndLastModifiedBy(Object endLastModifiedBy) {
            this.endLastModifiedBy = endLastModifiedBy;
        }

        public Object getEndLastModifiedDate() {
            return endLastModifiedDate;
        }

        public void setEndLastModifiedDate(Object endLastModifiedDate) {
            this.endLastModifiedDate = endLastModifiedDate;
        }

        public Object getLastModifiedDate() {
            return lastModifiedDate;
        }

        public void setLastModifiedDate(Object lastModifiedDate) {
            this.lastModifiedDate = lastModifiedDate;
        }

        public String getPriceStr() {
            return priceStr;
        }

        public void setPriceStr(String priceStr) {
            this.priceStr = priceStr;
        }

        /**
         * checked is never read by any other member of this bean. It starts false and changes only
         * through setChecked or a direct field write.
         */
        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
