package cn.obvarel.live.handwrite.exception;

/** A note file that can't be read. */
public class ParseException extends Exception {
}
