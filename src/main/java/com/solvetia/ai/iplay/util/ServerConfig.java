/*
 * Holds server endpoints in one shared, mutable Urls instance.
 */
package com.solvetia.ai.iplay.util;

public class ServerConfig {

    public static class Urls {
        public String feedbackUrl = "http://api.example:8080/api/feedback";
    }

    public static final Urls urls = new Urls();
}
