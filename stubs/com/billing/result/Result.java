package com.billing.result;

/**
 * Stand-in for the result type of an outside billing library that the payment library's action
 * handlers hand back; nothing in this project reads one.
 */
public class Result {
}
