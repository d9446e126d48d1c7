/*
 * The base type of the renderers that effect peers draw through.
 */
package com.sun.scenario.effect.impl;

public abstract class Renderer {
}
