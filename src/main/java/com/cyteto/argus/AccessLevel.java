package com.cyteto.argus;

public enum AccessLevel {

    // higher level includes all lower level operations
    NO_ACCESS(0, "#c62828", "#fff"),
    EXISTENCE(1, "#e0e0e0", "#333"),
    READ(2, "#1565c0", "#fff"),
    WRITE(3, "#2e7d32", "#fff"),
    DELETE(4, "#ef6c00", "#fff"),

    // This is to change the rights of a resource governed by AccessLevel
    CHANGE_RIGHTS(5, "#6a1b9a", "#fff");


    private final int level;
    private final String color;
    private final String textColor;

    AccessLevel( int level, String color, String textColor ) {
        this.level = level;
        this.color = color;
        this.textColor = textColor;
    }

    public int getLevel() {
        return level;
    }

    /**
     * CSS background colour of this level's badge in the reports.
     */
    public String getColor() {
        return color;
    }

    /**
     * CSS text colour that reads well on {@link #getColor()}.
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * True when this level is at least the given one, e.g. WRITE grants READ (3 >= 2).
     */
    public boolean grants( AccessLevel level ) {
        return this.level >= level.level;
    }

}
