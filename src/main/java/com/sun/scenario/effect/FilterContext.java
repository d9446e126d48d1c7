/*
 * The context that peers are made for and that each ImageData carries.
 */
package com.sun.scenario.effect;

public class FilterContext {
}
