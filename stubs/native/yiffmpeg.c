/*
 * Stand-in for the native library libyiffmpeg (not available here), which LivePlayer loads before
 * its player library. The stand-in player (YXLiveMediaClientPlayer.c) decodes nothing, so this
 * library holds nothing; it exists so that System.loadLibrary("yiffmpeg") succeeds.
 */
