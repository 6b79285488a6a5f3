// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.player;

/**
 * A player engine that PlayerFactory hands out. The stand-in has one playback model for every
 * engine (GSYVideoManager), so an engine is only the choice the app made.
 */
public interface IPlayerManager {
}
