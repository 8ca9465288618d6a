package com.solvetia.ai.iplay.model;

/**
 * A playback problem the user reports; its type names the kind of problem.
 */
public class PlayerIssue {

    private Type type;

    public PlayerIssue(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public static class Type {

        private String name;

        public Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
