/*
 * The base type of every image effect; a peer is handed one on each filter pass.
 */
package com.sun.scenario.effect;

public abstract class Effect {
}
