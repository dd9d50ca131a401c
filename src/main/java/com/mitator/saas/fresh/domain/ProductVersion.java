package com.mitator.saas.fresh.domain;

/**
 * The latest program version that the server offers.
 */
public class ProductVersion {
}
