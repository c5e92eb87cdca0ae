package com.alsatec.galleryvault.applock.pattern;

/**
 * A row of the questions table.
 */
public class SecurityQuestion {
    private long id;
    private String description;

    public SecurityQuestion(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
