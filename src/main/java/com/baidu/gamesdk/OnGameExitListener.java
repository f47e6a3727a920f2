/*
 * Callback the game implements to finish its own exit.
 */
package com.baidu.gamesdk;

/**
 * 退出游戏回调，游戏在此完成退出
 */
public interface OnGameExitListener {

	void onGameExit();
}
