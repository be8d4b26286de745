/*
 * Holds VERSION, a shared integer constant read without an instance.
 */
package com.mi.btspairgame.play;

public class Constants {

    public static final int VERSION = 7;
}
