package com.dravovia.app.tv.launcher.parser;

/**
 * Represents an error that occurs when parsing a cursor.
 */
public class CursorParseException extends Exception {
    private static final long serialVersionUID = -5375115481591187618L;

    /**
     * Keeps only the message; no cause is attached.
     */
    public CursorParseException(String message) {
       super(message);
   }
}
