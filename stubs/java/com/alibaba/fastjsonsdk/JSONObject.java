package com.alibaba.fastjsonsdk;

/**
 * The repackaged name under which the social SDK calls fastjson: hands on to com.alibaba:fastjson,
 * whose JSONObject brings the static parseObject, parseArray and toJSONString.
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {
}
