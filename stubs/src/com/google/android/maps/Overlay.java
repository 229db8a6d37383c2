/*
 * Stand-in for Google's Maps add-on library (a map renderer that can't be had here). It draws no
 * map; it keeps what the app reads and sets, no more.
 */
package com.google.android.maps;

public abstract class Overlay {
}
