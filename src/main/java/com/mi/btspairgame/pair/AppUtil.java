/*
 * Plain static fields live as long as the process, and each write replaces what every later reader
 * sees; apps starts as an empty JSONArray until something replaces it.
 */
package com.mi.btspairgame.pair;

import org.json.JSONArray;

/**
 * Values shared between screens: the chosen level's settings (set by LevelActivity, read by
 * GameActivity) and the ad list that AppAdFetchTask downloads.
 */
public class AppUtil {

    public static int Level, row, column, grid_column, time;

    public static JSONArray apps = new JSONArray();
}
