// Stand-in for JCVideoPlayer (not served here): the player with a thumbnail and a title, the
// thumbnail covering the video until it plays.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView thumbImageView;
    private final TextView mTitle;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    /**
     * Only a thumbnail and a title are built; the library's player also has a start button, a
     * progress bar and full-screen controls.
     */
    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        mTitle.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        return super.setUp(url, screen, objects);
    }

    @Override
    void onPlayingChanged(boolean playing) {
        thumbImageView.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
}
