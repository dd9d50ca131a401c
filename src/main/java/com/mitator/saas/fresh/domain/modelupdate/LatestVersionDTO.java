package com.mitator.saas.fresh.domain.modelupdate;

/**
 * The latest model version that the server offers.
 */
public class LatestVersionDTO {
}
