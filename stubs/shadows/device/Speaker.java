/*
 * Stand-in for the device's speaker and video decoder (Robolectric's media player plays them):
 * any sound or video plays, for 300 ms; a player tells whether it was started.
 */
package device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {

    private boolean played;

    public boolean hasPlayed() {
        return played;
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        addMediaInfo(dataSource, new MediaInfo(300, 0));
        super.doSetDataSource(dataSource);
    }

    @Implementation
    protected void start() {
        played = true;
        super.start();
    }
}
