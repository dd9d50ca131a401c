package com.mitator.recognition.online.upload.bean;

import com.mitator.fresh.data.collector.client.sdk.vo.ExceptionTaskVO;

/**
 * A loss-prevention exception of a sale, as the data collector uploads it.
 */
public class ExceptionTaskBean extends ExceptionTaskVO {
}
