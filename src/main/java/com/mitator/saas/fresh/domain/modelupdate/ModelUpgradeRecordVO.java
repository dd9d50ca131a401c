package com.mitator.saas.fresh.domain.modelupdate;

/**
 * A model upgrade done on this device.
 */
public class ModelUpgradeRecordVO {
}
