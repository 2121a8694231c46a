package com.selrovel.opensdk.model;

/**
 * One HTTP answer: the status code as text and the body.
 */
public class ResponseResult {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ResponseResult{code='" + code + "', value='" + value + "'}";
    }
}
