// Stand-in for GSYVideoPlayer's exo2 module (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/** The ExoPlayer engine choice. */
public class Exo2PlayerManager implements IPlayerManager {
}
