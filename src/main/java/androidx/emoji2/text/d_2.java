package androidx.emoji2.text;

import vn.renneno.studio.face.diagnose.viewResult;

/**
 * The work that viewResult's bridge posts to the UI thread; action 1 shows a page.
 */
public final class d_2 implements Runnable {
    private final viewResult.JsBridge bridge;
    private final String style;
    private final String contentHTML;
    private final int action;

    public d_2(viewResult.JsBridge bridge, String style, String contentHTML, int action) {
        this.bridge = bridge;
        this.style = style;
        this.contentHTML = contentHTML;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 1:
                bridge.showPage(style, contentHTML);
                break;
            default:
                break;
        }
    }
}
