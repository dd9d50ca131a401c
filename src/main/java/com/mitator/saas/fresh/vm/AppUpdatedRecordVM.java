/*
 * A Lombok @Data bean that wraps one AppUpdateVM in oldVersion.
 */
package com.mitator.saas.fresh.vm;

import lombok.Data;

@Data
public class AppUpdatedRecordVM {
    private AppUpdateVM oldVersion;
}
