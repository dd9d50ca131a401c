package com.mitator.saas.fresh.domain.commodity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A product of the store, fetched from the SaaS. Price in fen.
 */
@Data
public class CommodityResp {
    private String plu;
    private String name;
    private BigDecimal price;
    private Boolean saleFlag;
}
