/*
 * Carries no data; subscribers tell it apart by type alone.
 */
package com.solvetia.ai.iplay.model;

public class FinishEvent {
}
