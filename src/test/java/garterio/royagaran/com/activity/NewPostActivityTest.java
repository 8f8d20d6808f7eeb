/*
 * Exercises the new-post screen from three starting points: the board's menu, a place's detail
 * screen, and the activity started on its own. Each sending test writes a post, may add labels and
 * a photo, sends it, then reads it back as item 0 of the reloaded board list.
 * setupCameraAndPictures registers a camera app, the public pictures folder and MediaProvider
 * under the MediaStore authority. The static sPicked field is shared by the test and that provider
 * and is cleared in setUp. The photo test runs with native graphics, so JPEG files are really
 * encoded and decoded and their sizes can be checked.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.fidiboard.BoardUsers;
import garterio.royagaran.com.fidiboard.Post;
import garterio.royagaran.com.sync.StubProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New posts by a fresh user, so the board's first post is the one just sent. */
@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest {
    /**
     * Id passed to RestaurantData.getRestaurantById; the post sent from this place must carry the
     * place name "Golestan Kitchen".
     */
    private static final String GOLESTAN_KITCHEN = "d8df6370-a8df-5776-9b1a-6c43c568164d";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // sPicked is static and would otherwise keep a path set by an earlier test; null makes the
        // provider's query answer no cursor.
        MediaProvider.sPicked = null;
    }

    @Test
    public void fromTheBoardMenuSendsTextLabelsAndACameraPhoto() throws Exception {
        BoardUsers.fresh();
        MainActivity main = TestSupport.startMain();
        FidiBoardFragment board = BoardUsers.openBoard(main);
        // The menu item only starts NewPostActivity; the test takes the started intent and builds
        // the activity from it itself.
        shadowOf(main).clickMenuItem(R.id.menu_new_post);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Done before the activity is built, so a camera app already resolves when the screen is
        // set up; the take-photo button is then expected to be enabled.
        setupCameraAndPictures();
        NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();

        // nanoTime makes the message unique, so the post read back cannot be one sent by an
        // earlier run.
        String message = "New post " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.edit_content)).setText(message);
        activity.findViewById(R.id.button_lables).performClick();
        ListView labels = (ListView) activity.findViewById(R.id.list_lables);
        // The label list shows five rows once it has been filled in.
        TestSupport.waitFor(() -> labels.getChildCount() == 5);
        labels.performItemClick(labels.getChildAt(0), 0, 0); // Food
        labels.performItemClick(labels.getChildAt(4), 4, 4); // Events

        View takePhoto = activity.findViewById(R.id.button_takephoto);
        assertTrue(takePhoto.isEnabled());
        takePhoto.performClick();
        // The camera intent carries an EXTRA_OUTPUT file uri. The test plays the camera by copying
        // an image to that path, then reports RESULT_OK with no data intent, as a camera does when
        // it wrote to the given file.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/server/images/post_concert.png"), Paths.get(output.getPath()),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        View image = activity.findViewById(R.id.image);
        TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);

        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Sending finishes the activity; the success toast is checked only after that.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.newpost_successful), ShadowToast.getTextOfLatestToast());

        Post first = reloadedFirstPost(main, board);
        assertEquals(message, first.getMessage());
        // Labels are bit flags by row position: row 0 gives 1 and row 4 gives 16. The other flags,
        // 2 | 4 | 8 = 14, must stay unset.
        assertTrue(first.hasLabel(1) && first.hasLabel(16) && !first.hasLabel(2 | 4 | 8));
        assertTrue(first.hasPhotos());
    }

    @Test
    public void fromAPlaceRefusesEmptyTextOrNoNetworkThenSendsThePlace() throws Exception {
        BoardUsers.fresh();
        Context app = RuntimeEnvironment.getApplication();
        // The detail screen is opened for the restaurant, and its send-to-board button starts
        // NewPostActivity.
        PlaceDetailActivity place = Robolectric.buildActivity(PlaceDetailActivity.class, PlaceDetailActivity.getIntent(app,
                new RestaurantData(app).getRestaurantById(GOLESTAN_KITCHEN))).setup().get();
        // The button exists only after the detail content is in place, so its lookup is retried
        // until it is not null.
        TestSupport.waitFor(() -> place.findViewById(R.id.button_send_to_fidiboard) != null);
        place.findViewById(R.id.button_send_to_fidiboard).performClick();
        NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class,
                shadowOf(place).getNextStartedActivity()).setup().get();

        // With no text entered, sending stops at the no-content toast.
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(activity.getString(R.string.newpost_error_no_content), ShadowToast.getTextOfLatestToast());
        String message = "At Golestan " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("  " + message + " ");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(activity.getString(R.string.newpost_error_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        TestSupport.waitFor(activity::isFinishing);
        // A new main screen is started only to read the board back.
        MainActivity main = TestSupport.startMain();
        Post first = reloadedFirstPost(main, BoardUsers.openBoard(main));
        assertEquals(message, first.getMessage());
        assertEquals("Golestan Kitchen", first.getPlaceName());
        // The post names the place it was sent from and, with no photo taken, has no photos.
        assertFalse(first.hasPhotos());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePhotosAreCroppedAndAPickedPhotoItselfIsLeftAsItWas() throws Exception {
        // The activity is built without an intent, outside any board or place.
        setupCameraAndPictures();
        NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image);

        // A landscape camera photo becomes the 600x800 photo that is sent.
        activity.findViewById(R.id.button_takephoto).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        String taken = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 1600x1200 landscape JPEG is written to the path the camera was given.
        writeJpeg(new File(taken), 1600, 1200);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so outWidth and outHeight give the size of the
        // file at the camera's path after the activity handled it: 1600x1200 in, 600x800 out.
        BitmapFactory.decodeFile(taken, sent);
        assertEquals("600x800", sent.outWidth + "x" + sent.outHeight);

        // An image the gallery has no file for keeps the photo there is.
        Drawable shown = image.getDrawable();
        // sPicked is still null here, so the provider answers the pick with no cursor, and
        // assertSame proves the drawable is unchanged.
        pick(activity);
        assertSame(shown, image.getDrawable());

        // A large gallery photo is cropped into a copy.
        File original = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.jpg");
        // A 1200x1600 portrait photo in the public pictures folder; its bytes are read before the
        // pick so they can be compared afterwards.
        writeJpeg(original, 1200, 1600);
        byte[] before = Files.readAllBytes(original.toPath());
        MediaProvider.sPicked = original.getPath();
        pick(activity);
        // The shown drawable changes only once the picked photo has been loaded.
        TestSupport.waitFor(() -> image.getDrawable() != shown);
        // Unchanged bytes prove the crop was written to a copy and the picked file was left as it
        // was.
        assertArrayEquals(before, Files.readAllBytes(original.toPath()));
    }

    /** The device has a camera app, a pictures folder and a media provider. */
    private static void setupCameraAndPictures() {
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes a capture intent resolve to an
        // activity; the package and class names only label it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Registers MediaProvider under MediaStore.AUTHORITY, so content resolver calls on media
        // uris reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Picks the gallery's image number 7, as the gallery app returns it. */
    private static void pick(NewPostActivity activity) {
        activity.findViewById(R.id.button_gallery).performClick();
        // The gallery intent is taken off the queue and answered with RESULT_OK and the content
        // uri ending in 7.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // A solid-colour ARGB bitmap saved as JPEG at quality 90; only its width and height matter
        // to the checks.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Stands in for the device's media provider, which Android asks to file a camera's output file
     * when an app below API 30 passes a file uri, and which answers a gallery pick with the
     * picked image's file; Robolectric has none.
     */
    public static class MediaProvider extends StubProvider {
        /** The file of the gallery's picked image; with none, the provider answers no cursor. */
        static String sPicked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, selection and sort order are ignored, so every query gets the same answer.
            if (sPicked == null) return null;
            // The cursor's columns follow the caller's projection, but the row holds one value, so
            // MatrixCursor.addRow accepts it only when the projection names exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPicked});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored; arg is taken as a file path and returned as
            // a file uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    private static Post reloadedFirstPost(MainActivity main, FidiBoardFragment board) throws Exception {
        // The list is taken before the reload. Once it is visible again, adapter item 0 is read as
        // the board's first post.
        ListView list = (ListView) board.getView().findViewById(R.id.list);
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        return (Post) list.getAdapter().getItem(0);
    }
}
