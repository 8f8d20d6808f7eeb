package android.util;

/**
 * Lexical nesting states; the name carries no behaviour beyond the constant order shown.
 */
enum JsonScope2 {

    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_NAME,
    NONEMPTY_OBJECT,
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    CLOSED

}
