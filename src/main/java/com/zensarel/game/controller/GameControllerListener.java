package com.zensarel.game.controller;

/**
 * Receives the game controller events of GameControllerView.
 */
public interface GameControllerListener {
}
