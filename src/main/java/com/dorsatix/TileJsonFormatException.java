/*
 * Checked exception type with an optional message and no fields of its own.
 */
package com.dorsatix;

public class TileJsonFormatException extends Exception {
    public TileJsonFormatException() {
    }
    
    public TileJsonFormatException(String message) {
        super(message);
    }
}
