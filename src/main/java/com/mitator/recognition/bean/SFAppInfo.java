/*
 * Store name and app version; Lombok adds accessors, equality and both constructors, arguments in
 * field order.
 */
package com.mitator.recognition.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SFAppInfo {
    private String storeName;
    private String appVersion;
}
