/*
 * Robolectric tests that drive ImagePicker through its camera, gallery and crop flows. Each test
 * opens a flow on a test Activity, reads back the intent the shadow recorded, then passes the same
 * request code to onActivityResult and checks what the PickCallback gets. External storage is a
 * mounted temp folder set before every test. Camera and crop must report only once their output
 * file exists, and gallery lookups go to an in-memory provider that stands in for MediaStore.
 */
package com.zalratec.hailiangxs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Authority the tests expect on the content Uris handed to the camera and crop apps.
     */
    private static final String AUTHORITY = "com.zalratec.iduxs.fileprovider";
    /**
     * ImagePicker and FileProvider keep the storage folder they first see, so every test shares one.
     */
    private static File storage;
    /**
     * The tests never create this folder; the photo made in it later only succeeds if it exists
     * after openCamera.
     */
    private static File pictures;

    private ImagePicker picker;
    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so each test starts with every reported path
     * null.
     */
    private final Results results = new Results();

    @BeforeClass
    public static void makeStorage() throws IOException {
        // Made once per class; setUp re-applies it each test because Robolectric resets shadow
        // state between tests.
        storage = Files.createTempDirectory("storage").toFile();
        pictures = new File(storage, "jiuwei/pictures");
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picker = ImagePicker.getInstance();
        // setup drives the Activity to resumed, and its shadow then records each
        // startActivityForResult call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cameraReportsThePhotoOnceWritten() throws Exception {
        picker.openCamera(activity);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(AUTHORITY, output.getAuthority());

        // The same request code routes the result to the camera flow; with no photo on disk yet,
        // nothing may be reported.
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null, results);
        assertNull(results.camera);

        // The test expects the content Uri's last segment to name the file under pictures.
        File photo = new File(pictures, output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null, results);
        // The plain file path is reported, not the content Uri.
        assertEquals(photo.getPath(), results.camera);
    }

    @Test
    public void galleryReportsThePathOfThePickedRow() throws Exception {
        picker.openGallery(activity);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());

        // A cancelled pick reports nothing, even before any provider is registered.
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null, results);
        assertNull(results.gallery);

        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File photo = File.createTempFile("photo", ".jpeg");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        // The first insert returns the Uri ending in id 1.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Id 99 is past every stored row, so the query returns an empty cursor and no path may be
        // reported.
        Uri missing = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent(null, missing), results);
        assertNull(results.gallery);
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent(null, picked), results);
        assertEquals(photo.getPath(), results.gallery);
        // Cleared so the next assertion proves a fresh report rather than the leftover value.
        results.gallery = null;
        // A file Uri resolves to its own path without querying the provider.
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent(null, Uri.fromFile(photo)), results);
        assertEquals(photo.getPath(), results.gallery);
    }

    @Test
    public void cropWritesASquareToItsOwnFile() throws Exception {
        // The source file is never created; only its path is passed to startCrop.
        File source = new File(pictures, "source.jpeg");
        picker.startCrop(activity, source.getPath());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent crop = started.intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content", crop.getData().getScheme());
        assertEquals(AUTHORITY, crop.getData().getAuthority());
        // An aspect of 1 by 1 and an output of 300 by 300 together request a square.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(300, crop.getIntExtra("outputY", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path is used directly as a file path, and creating a file there must
        // succeed.
        File cropped = new File(output.getPath());
        // The middle of the name varies, which is what gives each crop its own file.
        assertTrue(cropped.getName().matches("jiuwei_crop_.*\\.jpeg"));

        // Like the camera flow, the crop reports nothing until its output file exists.
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null, results);
        assertNull(results.crop);
        assertTrue(cropped.createNewFile());
        picker.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null, results);
        assertEquals(cropped.getPath(), results.crop);
    }

    @Test
    public void unmountedStorageStartsNothingAndSaysSo() {
        // With storage removed, both calls toast instead of launching; the gallery message is the
        // same text as the no-camera case, not the camera's storage message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        picker.openCamera(activity);
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        picker.openGallery(activity);
        assertEquals("摄像头尚未准备好", ShadowToast.getTextOfLatestToast());
        // Neither call started an activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void noCameraAppSaysTheCameraIsNotReady() {
        // Makes starting an intent fail when no activity resolves it, so the capture intent cannot
        // launch and the picker must toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        picker.openCamera(activity);
        assertEquals("摄像头尚未准备好", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps the last path each callback delivered; null means that callback has not fired since
     * the field was last cleared.
     */
    private static class Results implements ImagePicker.PickCallback {
        String gallery, camera, crop;

        @Override
        public void onGalleryResult(String url) {
            gallery = url;
        }

        @Override
        public void onCameraResult(String url) {
            camera = url;
        }

        @Override
        public void onCropResult(String url) {
            crop = url;
        }
    }

    /**
     * Stands in for the phone's media store: insert keeps a row's DATA, query by id reads it back.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Row ids are list index plus one, so ids start at 1.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Returns the id equal to the new size: the first insert gives id 1, the second id 2.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection; getPath asks only for DATA, so each row
            // holds one value.
            MatrixCursor cursor = new MatrixCursor(projection);
            long id = ContentUris.parseId(uri);
            // Ids outside 1 to size, such as 99, give an empty cursor rather than null, so
            // moveToFirst is false.
            if (id >= 1 && id <= paths.size()) {
                cursor.addRow(new Object[]{paths.get((int) id - 1)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
