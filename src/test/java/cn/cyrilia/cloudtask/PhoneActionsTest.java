/*
 * Runs flows that hold phone actions, built with RunFlowTest.action(id) and started from "mine"
 * through AppHarness, and checks input dialogs, snackbars, the clipboard, saved files and row
 * colours. Camera and gallery steps are played out by building TakePictureActivity or
 * PickPictureActivity from the intent the studio started and returning results to them. The Media
 * provider is registered at the MediaStore authority so the camera hand-over's calls and queries
 * reach it. Native graphics mode gives real JPEG encoding and decoding, which the image checks
 * depend on.
 */
package cn.cyrilia.cloudtask;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ListView;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import cloudbackend.CloudTaskBackend;
import cn.cyrilia.cloudtask.common.takePicture.*;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;

import static cn.cyrilia.cloudtask.AppHarness.*;
import static cn.cyrilia.cloudtask.RunFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone (NativeAction) actions inside a flow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneActionsTest {
    /**
     * A local backend address; the tests fetch a page, an icon and an mp3 from it.
     */
    private static final String BASE = "http://" + HOST + ":" + CloudTaskBackend.HTTP_PORT;

    /** Input text (11) / URL (12): a value typed twice is kept once in the history; cancelling ends the flow. */
    @Test
    public void inputDialogsOfferHistoryAndCancelEndsTheFlow() throws Exception {
        // Two text inputs, a URL input, then the clipboard action.
        WebFlowActivity studio = startFromMine("输入", action(11), action(11), action(12), action(19));
        assertEquals("请输入文字", answer("abc").getTitle());
        CustomWebFlowInputTextDialog dialog = inputDialog();
        // Typing "ab" narrows the history to the one earlier entry, "abc"; clicking it fills the
        // field with the full text.
        dialog.getContentEtv().setText("ab");
        ListView history = (ListView) dialog.findViewById(R.id.custom_input_dialog_user_input_history_lv);
        assertTrue(waitFor(() -> history.getChildCount() == 1));
        history.getChildAt(0).findViewById(R.id.item_user_input_history_layout_rp).performClick();
        assertEquals("abc", dialog.getContentText());
        dialog.findViewById(R.id.custom_input_dialog_confirm_ripple).performClick();
        CustomWebFlowInputTextDialog url = inputDialog();
        assertEquals("请输入网址", url.getTitle());
        // "abc" was entered twice but is stored once.
        assertEquals(1, DBService.getInstance(studio).getAllUserInputHistory().size());
        // Cancelling the URL dialog interrupts the flow: both text inputs are blue, the URL row is
        // red, the clipboard row never runs and stays white, and the clipboard stays empty.
        url.findViewById(R.id.custom_input_dialog_cancel_ll).performClick();
        assertTrue(waitFor(() -> seenSnacks().contains("「输入」中断")));
        assertEquals(List.of(BLUE, BLUE, RED, WHITE), rowColors(studio));
        assertEquals(null, clip());
    }

    /** WeChat (1-8) and QQ (15, 16) shares, clipboard (19) and save image (20, downloading the ImageURL) given their inputs. */
    @Test
    public void sharesClipboardAndSaveImageUseTheirInputs() throws Exception {
        String[][] inputs = {{"Text", "hi"}, {"URL", BASE + "/store"}, {"ImageURL", BASE + "/icons/p.png"}, {"MusicURL", BASE + "/m.mp3"}};
        List<JSONObject> actions = new ArrayList<>();
        for (String[] input : inputs) {
            // Each input action declares that it returns one value of the given type, so each
            // typed answer enters the pool as that type.
            actions.add(action(11).put("returns", new JSONArray().put(new JSONObject().put("type", input[0]).put("count", 1))));
        }
        // Save image runs first, then the shares, then the clipboard action.
        for (int id : new int[]{20, 1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 19}) {
            actions.add(action(id));
        }
        startFromMine("分享", actions.toArray(new JSONObject[0]));
        for (String[] input : inputs) {
            answer(input[1]);
        }
        assertTrue(waitFor(() -> seenSnacks().contains("「分享」完成")));
        List<String> snacks = seenSnacks();
        // Removing the save-image notice must leave only the completion notice, so no share
        // reported a missing input.
        snacks.remove("图片已保存至 Download/CloudBox/");
        assertEquals(List.of("「分享」完成"), snacks);
        assertEquals("hi", clip());
        // Exactly one file is saved, and its bytes must match the icon fetched again from the
        // backend.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Download/CloudBox").listFiles();
        assertEquals(1, saved.length);
        try (InputStream icon = new URL(inputs[2][1]).openStream()) {
            assertArrayEquals(icon.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
        }
    }

    /** Location (13), photo (9) and gallery image (10) feed a web action, which gets the place and both pictures. */
    @Test
    public void locationPhotoAndPickedImageFeedTheNextAction() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The web action requires one Geopoint and two ImageData values; org.json accepts the
        // unquoted keys and values in this array.
        JSONObject weather = action(1013).put("required", new JSONArray("[{type:Geopoint,count:1},{type:ImageData,count:2}]"));
        WebFlowActivity studio = startFromMine("拍", action(13), action(9), action(10), weather, action(19));

        ShadowLocationManager locations = shadowOf((LocationManager) studio.getSystemService(Activity.LOCATION_SERVICE));
        // The fix is simulated only after the location action has registered a listener, or it
        // would be missed.
        assertTrue(waitFor(() -> !locations.getLocationUpdateListeners().isEmpty()));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.4);
        locations.simulateLocation(here);

        // started(studio) waits for the intent the studio launched; the camera intent's
        // EXTRA_OUTPUT then receives a 40x30 JPEG.
        ShadowActivity camera = shadowOf(Robolectric.buildActivity(TakePictureActivity.class, started(studio)).setup().get());
        Intent capture = camera.getNextStartedActivityForResult().intent;
        // the camera stores the photo where EXTRA_OUTPUT points
        shadowOf(studio.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg(40, 30)));
        camera.receiveResult(capture, Activity.RESULT_OK, null);

        ShadowActivity gallery = shadowOf(Robolectric.buildActivity(PickPictureActivity.class, started(studio)).setup().get());
        Intent pick = gallery.getNextStartedActivityForResult().intent;
        File picked = new File(studio.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg(20, 10));
        // The gallery pick returns a file URI for a 20x10 JPEG.
        gallery.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertTrue(waitFor(() -> seenSnacks().contains("「拍」完成")));
        Set<String> values = new HashSet<>();
        // The clipboard text after "：" is split on spaces. Values starting with "{" are place JSON
        // and the rest are JPEG data URLs, decoded back to their size; a set is used so order does
        // not matter.
        for (String value : clip().split("：")[1].split(" ")) {
            if (value.startsWith("{")) {
                JSONObject place = new JSONObject(value);
                values.add(place.getDouble("latitude") + "," + place.getDouble("longitude"));
            } else {
                byte[] image = Base64.decode(value.substring("data:image/jpeg;base64,".length()), Base64.DEFAULT);
                Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
                values.add(picture.getWidth() + "x" + picture.getHeight());
            }
        }
        assertEquals(Set.of("31.2,121.4", "40x30", "20x10"), values);
    }

    /** Location (13) without permission fails, with only GPS on or with the network provider on. */
    @Test
    public void locationWithoutPermissionFails() throws Exception {
        // The first location action is output-typed, so its failure lets the flow go on to the
        // second, whose failure ends it.
        WebFlowActivity studio = startFromMine("位", action(13).put("type", "output"), action(13));
        assertTrue(waitFor(() -> snacks().contains("定位失败")));
        // The network provider is switched on between the two attempts, giving the different
        // notice expected first.
        shadowOf((LocationManager) studio.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(waitFor(() -> snacks().contains("「位」中断")));
        assertEquals(List.of("请开启高精度定位", "定位失败", "定位失败", "「位」中断"), snacks());
    }

    /** The camera hand-over, recreated while the camera is open, waits for that camera's file; with no picture it starts nothing. */
    @Test
    public void cameraHandOverKeepsItsFileAndWithoutPictureStartsNothing() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The intent carries the request code and the class the hand-over returns to.
        Intent start = new Intent(app(), TakePictureActivity.class).putExtra("requestCode", TakePictureActivity.JS_REQUEST_CODE)
                .putExtra("className", WebFlowActivity.class.getName());
        ActivityController<TakePictureActivity> controller = Robolectric.buildActivity(TakePictureActivity.class, start).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        String path = controller.get().mCurrentFilePath;
        // Recreating the activity while the camera is open must not start a second camera and must
        // keep the same file path.
        controller.recreate();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(path, controller.get().mCurrentFilePath);
        // An OK result with no file at the path must start nothing.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    /** A web action's images: one that cannot be read fails the action, though the last one converts. */
    @Test
    public void unreadableImageFailsTheWebAction() throws Exception {
        File image = new File(app().getCacheDir(), "ok.jpg");
        Files.write(image.toPath(), jpeg(20, 10));
        // Both input actions return ImageData; the first answer is an existing file and the second
        // a file that does not exist.
        JSONObject photo = action(11).put("returns", new JSONArray("[{type:ImageData,count:1}]"));
        startFromMine("图", photo, photo, action(1013).put("required", new JSONArray("[{type:ImageData,count:2}]")), action(19));
        answer(Uri.fromFile(image).toString());
        answer(Uri.fromFile(new File(app().getCacheDir(), "missing.jpg")).toString());
        assertTrue(waitFor(() -> snacks().contains("「图」中断")));
        // The unreadable second image causes the conversion failure notice and the interrupt.
        assertTrue(snacks().contains("转码失败!"));
    }

    private static Intent started(Activity studio) throws Exception {
        // An array holds the intent because a lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns.
        Intent[] intent = new Intent[1];
        assertTrue(waitFor(() -> (intent[0] = shadowOf(studio).getNextStartedActivity()) != null));
        return intent[0];
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap is compressed at quality 90, and decoding it gives back the
        // same width and height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** MediaStore's images table as the camera hand-over uses it: the camera's file, scanned (API 29+), is a row (_id, _data). */
    public static class Media extends ContentProvider {
        /**
         * Paths in call order; a row's id is its 1-based position in this list.
         */
        private final List<String> mPaths = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The returned URI ends in the new size, so the first call gives id 1 and the second
            // id 2.
            mPaths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPaths.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= mPaths.size(); id++) {
                // With selection args, rows whose path equals args[0] match; without them, the row
                // whose id equals the URI's last segment matches.
                if (args != null ? mPaths.get(id - 1).equals(args[0]) : uri.getLastPathSegment().equals("" + id)) {
                    // Each row holds one value, the id if the first projected column is _ID and
                    // the path otherwise, so callers ask for one column.
                    cursor.addRow(new Object[]{projection[0].equals(MediaStore.Images.Media._ID) ? id : mPaths.get(id - 1)});
                }
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing: insert returns null and update and delete return 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }
}
