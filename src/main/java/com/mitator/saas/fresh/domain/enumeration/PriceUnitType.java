/*
 * Maps price units between an integer code and a display string. The two static lookups scan the
 * constants in declaration order and fall back to YUAN_KG when nothing matches.
 */
package com.mitator.saas.fresh.domain.enumeration;

/**
 * 价格单位枚举类
 */
public enum PriceUnitType {

    YUAN_KG(0,"元/kg"),
    YUAN_500G(1,"元/500g"),
    YUAN_PCS(2,"元/pcs");

    private int code;

    private String name;

    PriceUnitType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * An unknown code, for example 7, returns 元/kg.
     */
    public static String getPriceUnitTypeName(int code){
        for(PriceUnitType type : PriceUnitType.values()){
            if(type.getCode() == code){
                return type.getName();
            }
        }
        return PriceUnitType.YUAN_KG.name;
    }

    /**
     * Name matching uses exact, case-sensitive equals, so null or any unlisted name returns 0.
     */
    public static int getPriceUnitTypeCode(String name){
        for(PriceUnitType type : PriceUnitType.values()){
            if(type.getName().equals(name)){
                return type.getCode();
            }
        }
        return PriceUnitType.YUAN_KG.code;
    }

}
