// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.player;

/** The ijk engine choice (PlayerFactory's default). */
public class IjkPlayerManager implements IPlayerManager {
}
