package com.mitator.saas.fresh.domain.edge;

/**
 * A stocktaking record for the SaaS, sent as JSON.
 */
public class StocktakingBean {
}
