/*
 * Reads the two packs that ImageLoader and JsonLoader unpack; SdkTestBase resets both loaders, so
 * every test unpacks them again. Images come back by name as bitmaps or drawables, and a name not
 * in the pack gives null. JsonLoader.getJsonFile gives the name of a file among the app's private
 * files, which is why it is opened with openFileInput.
 */
package com.sytevo.lantian.vhaiw.resourceloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytevo.lantian.vhaiw.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

public class PacksTest extends SdkTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theImagePackGivesTheFormsArt() {
        Bitmap button = ImageLoader.getBitmap(context, "dl_v2_button_bg_blue_small");
        assertEquals(96, button.getWidth());
        assertEquals(32, button.getHeight());
        assertNotNull(ImageLoader.getDrawable(context, "mosdk_login_form_facebook_tip"));
        assertNull(ImageLoader.getBitmap(context, "no_such_image"));
        assertNull(ImageLoader.getDrawable(context, "no_such_image"));
    }

    @Test
    public void theJsonPackGivesTheSettingsAndTheSecret() throws Exception {
        String file = JsonLoader.getJsonFile(context, "sytevo_settings.json");
        try (InputStream in = context.openFileInput(file)) {
            // The \A delimiter makes next() return the whole stream as one token.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals("Y", settings.getString("mosdk_login_page_find_pw_btn_visible"));
        }
        assertEquals(32, JsonLoader.getSecret().length());
    }
}
