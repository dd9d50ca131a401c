/*
 * Abstract serializable base holding creator and last-modifier audit fields, with accessors
 * generated by Lombok.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public abstract class AbstractVO implements Serializable {
    protected String createdBy;

    protected Long createdDate;

    protected String lastModifiedBy;

    protected Long lastModifiedDate;
}
