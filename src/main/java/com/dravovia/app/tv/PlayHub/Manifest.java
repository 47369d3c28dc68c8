package com.dravovia.app.tv.PlayHub;

/**
 * Permission checks compare these names as exact strings, so each value must match the declared
 * permission name character for character.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to read or modify all EPG data.
         */
        public static final String ACCESS_ALL_EPG_DATA="com.dravovia.providers.tv.permission.ACCESS_ALL_EPG_DATA";
        /**
         * Permission to read or modify records about watched TV programs.
         */
        public static final String ACCESS_WATCHED_PROGRAMS="com.dravovia.providers.tv.permission.ACCESS_WATCHED_PROGRAMS";
        /**
         * Permission to read basic EPG data.
         */
        public static final String READ_EPG_DATA="com.dravovia.providers.tv.permission.READ_EPG_DATA";
        /**
         * Permission to write EPG data.
         */
        public static final String WRITE_EPG_DATA="com.dravovia.providers.tv.permission.WRITE_EPG_DATA";
    }
}
