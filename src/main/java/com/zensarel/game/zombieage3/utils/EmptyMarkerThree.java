/*
 * An empty class with no fields, methods or behaviour.
 */
package com.zensarel.game.zombieage3.utils;

public class EmptyMarkerThree
{
}
