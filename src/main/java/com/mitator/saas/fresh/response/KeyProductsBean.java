/*
 * Holds one product record for a store, with identity, price, sale state, promotion, shelf-life,
 * tare and audit fields. Every field is public and also has a plain getter and setter, so code may
 * read or write it either way, and no check runs on assignment. Many fields are typed Object,
 * which leaves their shape to whoever fills them.
 */
package com.mitator.saas.fresh.response;

import java.io.Serializable;

/**
 * No field is transient, so Java serialization writes every field; the Object-typed fields must
 * hold Serializable values at that point or writeObject throws NotSerializableException.
 */
public class KeyProductsBean implements Serializable {
    public String storeNo;
    public String name;
    public String code;
    public String plu;
    /**
     * Price as a whole number; nothing in this class keeps it in step with priceStr, so a caller
     * that changes one must update the other.
     */
    public int price;
    /**
     * Defaults to false on a new instance; only setChecked or direct assignment changes it.
     */
    public boolean checked;
    public String priceStr;
    /**
     * Stored as free text. If it holds one of PriceUnitType's names,
     * PriceUnitType.getPriceUnitTypeCode returns that unit's code; any other text, including null,
     * maps to 0 (YUAN_KG).
     */
    public String priceUnit;
    /**
     * Object-typed fields carry no type constraint, so readers must check or cast the value they
     * get back, and the fields stay null until assigned.
     */
    public Object changePriceFlag;
    public Object discountFlag;
    /**
     * Unlike the Object-typed flags above, this is a primitive boolean, so it cannot be null and
     * defaults to false.
     */
    public boolean saleFlag;
    public Object deleted;
    public Object packedDate;
    public Object sellBydDate;
    public Object sellBydDateUnit;
    public Object tareWeight;
    public Object tareUnit;
    /**
     * Held independently of price; no method here decides which of the two applies.
     */
    public Object promotionPrice;
    public Object promotionMode;
    public Object promotionStartDateTime;
    public Object promotionEndDateTime;
    public Object shortCode;
    public Object shortName;
    public Object imageUrl;
    public Object objectName;
    public Object info;
    /**
     * These audit fields only hold values; nothing in this class fills them on create or update.
     */
    public Object endCreatedBy;
    public Object endCreatedDate;
    public Object endLastModifiedBy;
    public Object endLastModifiedDate;
    public Object lastModifiedDate;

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

    /**
     * Returns the int as stored, with no unit or scaling applied.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    /**
     * Getters return the stored reference itself, so a mutable object obtained here is shared with
     * this bean.
     */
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

    /**
     * Boolean properties use the is-prefix, which JavaBeans introspection expects for primitive
     * booleans.
     */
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

    /**
     * Set separately from setPrice; reading it never derives a string from price.
     */
    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
