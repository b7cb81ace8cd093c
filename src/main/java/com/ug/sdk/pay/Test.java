/*
 * Declares an empty public class with no members.
 */
package com.ug.sdk.pay;

public class Test {
}
