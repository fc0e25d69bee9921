package com.cyteto.argus;

public enum ArgusLevel {

    // higher level includes all lower level operations
    NO_ACCESS(0),
    EXISTENCE(1),
    READ(2),
    WRITE(3),
    DELETE(4),

    // This is to change the rights of a resource governed by ArgusLevel
    CHANGE_RIGHTS(5);


    private final int level;

    ArgusLevel( int level ) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True when this level is at least the given one, e.g. WRITE grants READ (3 >= 2).
     */
    public boolean grants( ArgusLevel level ) {
        return this.level >= level.level;
    }

}
