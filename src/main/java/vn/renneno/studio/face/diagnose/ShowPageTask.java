/*
 * Runs one UI change that viewResult's bridge hands over: it stores the bridge, page style, page
 * HTML and an action code, and only action 1 does anything, passing the stored style and HTML on
 * to bridge.showPage.
 */
package vn.renneno.studio.face.diagnose;

/**
 * The work that viewResult's bridge posts to the UI thread; action 1 shows a page.
 */
public final class ShowPageTask implements Runnable {
    private final viewResult.JsBridge bridge;
    private final String style;
    private final String contentHTML;
    private final int action;

    public ShowPageTask(viewResult.JsBridge bridge, String style, String contentHTML, int action) {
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
            // Any action code other than 1 does nothing, so a task built with an unknown code is
            // silently dropped.
            default:
                break;
        }
    }
}
