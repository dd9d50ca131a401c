package com.mitator.fresh.data.collector.client.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 任务信息
 */
@Data
public class FreshTaskVM extends AbstractVO implements Serializable {
}
