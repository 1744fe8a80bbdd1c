/*
 * Declares an empty class with no fields or methods.
 */
package com.velvevo.calltaxi;

public class MyInstanceIDService {
}
