package garterio.royagaran.com.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Singleton holding the app typeface; it is built once from the first context passed and later
 * calls ignore theirs.
 */
public class FontUtil {
    private static final String FONT_ASSET = "WebRoya.ttf";
    /**
     * Lives as long as the process, so the typefaces are built only once.
     */
    private static FontUtil instance = null;
    private Typeface mFont;
    private Typeface mBoldFont;

    public static FontUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FontUtil(context);
        }
        return instance;
    }

    private FontUtil(Context context) {
        // createFromAsset throws when WebRoya.ttf is missing from the assets. Only the application
        // context's assets are read, and no context is kept.
        mFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        // There is no bold font file, so bold is the regular font with the bold style applied.
        mBoldFont = Typeface.create(mFont, Typeface.BOLD);
    }

    public Typeface getFont() {
        return mFont;
    }

    public Typeface getBoldFont() {
        return mBoldFont;
    }
}
