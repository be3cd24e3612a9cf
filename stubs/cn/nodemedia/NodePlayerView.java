// Stand-in for the NodeMedia player's view: an empty black frame that keeps its render settings.
package cn.nodemedia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NodePlayerView extends FrameLayout {
    public RenderType renderType;
    public UIViewContentMode contentMode;

    public NodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    /**
     * Only stores the mode here, whereas the library's view scales its video by it.
     */
    public void setUIViewContentMode(UIViewContentMode contentMode) {
        this.contentMode = contentMode;
    }

    public enum RenderType { SURFACEVIEW }

    public enum UIViewContentMode { ScaleAspectFit }
}
