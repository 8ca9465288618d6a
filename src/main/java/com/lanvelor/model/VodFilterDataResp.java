package com.lanvelor.model;

/**
 * A category's filter data, kept per category id by MyApplication. No caller reads its content.
 */
public class VodFilterDataResp {
}
