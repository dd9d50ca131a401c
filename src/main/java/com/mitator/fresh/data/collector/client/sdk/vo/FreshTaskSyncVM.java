/*
 * Sync payload carrying a list of FreshTaskVM tasks alongside the inherited device and store
 * identity.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class FreshTaskSyncVM extends FreshSyncBaseEntity implements Serializable {

    private List<FreshTaskVM> tasks;
}
