package com.mitator.saas.fresh.domain.edge;

/**
 * A damage record for the SaaS, sent as JSON.
 */
public class DamageBean {
}
