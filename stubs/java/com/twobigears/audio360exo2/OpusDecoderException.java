package com.twobigears.audio360exo2;

/** Stand-in for Audio360's Opus decoder error (not served here). */
public class OpusDecoderException extends Exception {
    public OpusDecoderException(String message) {
        super(message);
    }
}
