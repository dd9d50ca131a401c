package com.mitator.saas.fresh.domain.edge;

/**
 * A transaction record for the SaaS, sent as JSON.
 */
public class TransactionBean {
}
