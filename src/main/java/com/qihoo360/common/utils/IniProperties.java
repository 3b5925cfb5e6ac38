package com.qihoo360.common.utils;

/**
 * Holds the states of the INI parser's state machine; only the state enum is here.
 */
public class IniProperties {
    // Parsing states used in the parser state machine.
    enum ParseState {
        /**
         * ESCAPE and ESC_CRNL are separate states, so an escape followed by a line break can be
         * handled apart from a plain escaped character.
         */
        NORMAL,
        ESCAPE,
        ESC_CRNL,
        COMMENT
    }

}
