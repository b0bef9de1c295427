package com.baidu.gamesdk;

/**
 * Stand-in for Baidu's game SDK exit callback.
 */
public interface OnGameExitListener {

    void onGameExit();
}
