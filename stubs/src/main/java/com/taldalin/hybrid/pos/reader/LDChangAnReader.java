package com.taldalin.hybrid.pos.reader;

/**
 * Stand-in for the LANDI terminal's ChangAn card reader (its kit is not available here): the
 * LANDI reader stand-in under the name the app's defaults give.
 */
public class LDChangAnReader extends LDNativeReader {
}
