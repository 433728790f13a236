/*
 * Checked exception type, created with or without a message.
 */
package com.dorsatix;

public class MetadataFormatException extends Exception{
    public MetadataFormatException(){}

    public MetadataFormatException(String error){
        super(error);
    }
}
