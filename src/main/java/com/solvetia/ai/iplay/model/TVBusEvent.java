package com.solvetia.ai.iplay.model;

/**
 * A TVBus engine callback: event is the callback name (onPrepared, onInfo, ...), result its JSON.
 */
public class TVBusEvent {

    public String event;
    public String result;

    public TVBusEvent(String event, String result) {
        this.event = event;
        this.result = result;
    }
}
