package com.mitator.saas.fresh.response;

import lombok.Data;

/**
 * The envelope of every SaaS answer: code "00000" for success, else an ExceptionCode code.
 */
@Data
public class GeneralResponse<T> {
    private String code;
    private String message;
    private T data;
}
