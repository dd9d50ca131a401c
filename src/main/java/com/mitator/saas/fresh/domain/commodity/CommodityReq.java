package com.mitator.saas.fresh.domain.commodity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A product of the scale, uploaded to the SaaS. Price in fen.
 */
@Data
public class CommodityReq {
    private String code;
    private String plu;
    private String name;
    private BigDecimal price;
    /**
     * KG or PCS.
     */
    private String priceUnit;
    private Boolean saleFlag;
    private String storeNo;
    private String licenseNo;
    private String endCreatedBy;
    private String endLastModifiedBy;
    private Long endCreatedDate;
    private Long endLastModifiedDate;
}
