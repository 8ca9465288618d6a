package com.solvetia.ai.iplay.model;

/**
 * The VOD totals per type. No caller reads its content.
 */
public class VodTotalBean {
}
