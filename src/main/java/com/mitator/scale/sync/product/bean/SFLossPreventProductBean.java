/*
 * Holds one product's data as a serializable bean: identity (plu, code, id, name), how it is
 * priced, prices kept as whole fen and weights kept as whole grams. The yuan getters divide fen by
 * 100 and round through ProductUtils.roundTwoDecimals, and the kilogram getter divides grams by
 * 1000. Every field has a fixed starting value, so a bean that was never filled returns those
 * values instead of failing. No setter updates another field, so callers must set prices, totals
 * and units themselves and keep them consistent.
 */
package com.mitator.scale.sync.product.bean;

import com.mitator.scale.sync.product.config.ProductUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class SFLossPreventProductBean implements Serializable {
    public enum PriceUnit {
        Weight,             // 重量价
        Count,              // 件数价
    }

    /**
     * -1 is the starting value for plu and for the other int and double fields below, so a getter
     * returning -1 usually means the value was never set; pcsCount starts at 1 instead.
     */
    private int plu = -1;               // plu

    private int netWeightG = -1; // 净重(克)
    private int pcsCount = 1;           // 件数
    private String code;                // 商品代码
    private PriceUnit priceUnit = PriceUnit.Weight;
    /**
     * Display text only; setPriceUnit never changes it, so the two can disagree unless both are
     * set.
     */
    private String priceUnitStr = "";   // 显示价格类型的字符串
    private String name;                // 商品名
    private int unitPriceFen = -1;          // 单价(分)
    private int originalUnitPriceFen = -1;  // 原单价(分)
    private int totalPriceFen = -1;         // 总价(分)
    private int originalTotalPriceFen = -1; // 原总价(分)
    private double matchScore = -1;        // 匹配得分
    /**
     * Nothing in this class assigns id, so a newly built bean returns null from getId.
     */
    private Long id;                    // 商品id

    private int tareWeightG = -1;  // 皮重(克)

    private static final long serialVersionUID = 34545898827903721L;


    public int getPlu() {
        return plu;
    }

    public void setPlu(int plu) {
        this.plu = plu;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PriceUnit getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(PriceUnit priceUnit) {
        this.priceUnit = priceUnit;
    }

    /**
     * Only Count pricing gives true; a bean whose priceUnit was never set is Weight and gives
     * false.
     */
    public boolean isCountProduct() {
        return priceUnit == PriceUnit.Count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Fen to a two-place yuan string, e.g. 1299 fen gives 12.99 and then "12.99"; an unset price
     * of -1 gives "-0.01". String.format uses the default locale, so the decimal separator can
     * differ by device locale.
     */
    public String getUnitPriceYuanStr() {
        return String.format("%.2f", ProductUtils.roundTwoDecimals(unitPriceFen / 100.0));
    }

    public int getUnitPriceFen() {
        return unitPriceFen;
    }

    /**
     * Same conversion as getUnitPriceYuanStr, returned as a double, e.g. 550 fen gives 5.5.
     */
    public double getUnitPriceYuan() {
        return ProductUtils.roundTwoDecimals(unitPriceFen / 100.0);
    }

    public String getOriginalUnitPriceYuanStr() {
        return String.format("%.2f", ProductUtils.roundTwoDecimals(originalUnitPriceFen / 100.0));
    }
    public int getOriginalUnitPriceFen(){
        return originalUnitPriceFen ;
    }
    public double getOriginalUnitPriceYuan() {
        return ProductUtils.roundTwoDecimals(originalUnitPriceFen / 100.0);
    }

    public int getTotalPriceFen() {
        return totalPriceFen;
    }

    /**
     * The total is stored as set and is not computed from unit price and weight or count, so
     * changing unitPriceFen leaves totalPriceFen unchanged.
     */
    public double getTotalPriceYuan() {
        return ProductUtils.roundTwoDecimals(totalPriceFen / 100.0);
    }

    public int getOriginalTotalPriceFen(){
        return originalTotalPriceFen ;
    }
    public double getOriginalTotalPriceYuan() {
        return ProductUtils.roundTwoDecimals(originalTotalPriceFen / 100.0);
    }

    public void setMatchScore(double matchScore) {
        this.matchScore = matchScore;
    }

    public double getMatchScore() {
        return matchScore;
    }

    public int getTareWeightG() {
        return tareWeightG;
    }

    public double getTareWeightKG() {
        // Grams to kilograms, rounded half-up to three places, e.g. 1250 g gives 1.25 and the
        // unset -1 gives -0.001.
        return BigDecimal.valueOf(tareWeightG/1000.0).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    public void setTareWeightG(int tareWeightG) {
        this.tareWeightG = tareWeightG;
    }

    public int getNetWeightG() {
        return netWeightG;
    }

    public void setNetWeightG(int netWeightG) {
        this.netWeightG = netWeightG;
    }

    public int getPcsCount() {
        return pcsCount;
    }

    public void setPcsCount(int pcsCount) {
        this.pcsCount = pcsCount;
    }

    public void setUnitPriceFen(int unitPriceFen) {
        this.unitPriceFen = unitPriceFen;
    }

    public void setOriginalUnitPriceFen(int originalUnitPriceFen) {
        this.originalUnitPriceFen = originalUnitPriceFen;
    }

    public void setTotalPriceFen(int totalPriceFen) {
        this.totalPriceFen = totalPriceFen;
    }

    public void setOriginalTotalPriceFen(int originalTotalPriceFen) {
        this.originalTotalPriceFen = originalTotalPriceFen;
    }

    public Long getId() {
        return id;
    }


    public String getPriceUnitStr() {
        return priceUnitStr;
    }

    public void setPriceUnitStr(String priceUnitStr) {
        this.priceUnitStr = priceUnitStr;
    }

    @Override
    public String toString() {
        // Prints the raw fen and gram integers rather than yuan or kilograms, and leaves out id
        // and priceUnitStr.
        return "LBean{" +
                "plu=" + plu +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", priceUnit=" + priceUnit +
                ", unitPrice=" + unitPriceFen +
                ", originalUnitPrice=" + originalUnitPriceFen +
                ", totalPrice=" + totalPriceFen +
                ", originalTotalPrice=" + originalTotalPriceFen +
                ", matchScore=" + matchScore +
                ", tareWeight=" + tareWeightG +
                ", netWeight=" + netWeightG +
                ", pcsCount=" + pcsCount +
                '}';
    }
}
