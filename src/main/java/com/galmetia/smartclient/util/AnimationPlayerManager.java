/*
 * Keeps one BitmapAnimPlayer per integer id in a process-wide singleton, so callers share a player
 * instead of building its frames again. register builds a player from the resources
 * AnimResProvider returns for the id and caches it. pause, resume and unregister look the id up
 * and do nothing when it is not registered. destroyAll resets every cached player and then empties
 * the cache.
 */
package com.galmetia.smartclient.util;

import android.util.SparseArray;

import com.galmetia.smartclient.animation.AnimResProvider;

import java.util.ArrayList;

import app.log.AppLog;

public class AnimationPlayerManager {

  /**
   * Created when the class loads, and the private constructor leaves getInstance as the only way
   * to reach it.
   */
  private static AnimationPlayerManager instance = new AnimationPlayerManager();
  private SparseArray<BitmapAnimPlayer> players = new SparseArray<>();

  private AnimationPlayerManager() {
  }

  public static AnimationPlayerManager getInstance() {
    return instance;
  }

  public void destroyAll() {
    int total = players.size();

    if (total == 0) {
      return;
    }

    AppLog.debugTagged("AnimationPlayerManager", "destroy all... ");

    // The count is read once before the loop, and the cache is cleared only after every player has
    // been reset.
    for (int i = 0; total > i; i++) {
      players.valueAt(i).resetAnimation();
    }
    players.clear();
  }

  public void pause(int playerId) {
    BitmapAnimPlayer player = players.get(playerId);

    if (player == null)
      return;
    AppLog.debugTagged("AnimationPlayerManager", "pause: " + playerId);
    player.stop();
  }

  public BitmapAnimPlayer register(int playerId) {
    BitmapAnimPlayer player = players.get(playerId);

    if (player != null) {
      return player;
    }

    ArrayList<AnimResProvider.AnimRes> playerResources = AnimResProvider.createResources(playerId);

    // With no resources for this id, no player is built or cached. The lookup above found nothing,
    // so this returns null, and a later call tries again.
    if (playerResources.size() == 0) {
      return player;
    }

    player = new BitmapAnimPlayer();

    for (AnimResProvider.AnimRes animRes : playerResources) {
      player.registerFrames(animRes);
    }

    players.put(playerId, player);
    AppLog.debugTagged("AnimationPlayerManager", "register: " + playerId);
    return player;
  }

  public void resume(int playerId) {
    BitmapAnimPlayer bitmapAnimPlayer = players.get(playerId);

    if (bitmapAnimPlayer == null) {
      return;
    }

    AppLog.debugTagged("AnimationPlayerManager", "resume: " + playerId);
    bitmapAnimPlayer.resume();
  }

  public void unregister(int playerId) {
    BitmapAnimPlayer bitmapAnimPlayer = players.get(playerId);

    if (bitmapAnimPlayer == null) {
      return;
    }

    AppLog.debugTagged("AnimationPlayerManager", "unregister: " + playerId);
    // The player is reset before it leaves the cache, the same order destroyAll uses.
    bitmapAnimPlayer.resetAnimation();
    players.remove(playerId);
  }
}
