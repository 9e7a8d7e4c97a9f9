/*
 * Declares an empty public class that has no fields or methods.
 */
package com.dordaro.akne.utils;

public class WidgetHelper {

}
