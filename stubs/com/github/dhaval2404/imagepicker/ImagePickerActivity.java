// Stand-in for the image picker library's activity (see ImagePicker): asks camera or gallery, starts
// the system camera (its thumbnail) or content picker, crops the image to a centred square when asked,
// scales it down to the maximum size and saves it as PNG under the cache folder. It answers RESULT_OK
// with the file's path, RESULT_CANCELED when the user backs out, or RESULT_ERROR with a message.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    private static final int CAMERA_REQUEST = 4281;
    private static final int GALLERY_REQUEST = 4282;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        new AlertDialog.Builder(this)
                .setTitle("Pick Image")
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
                        } else {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                            String[] mimeTypes = getIntent().getStringArrayExtra(ImagePicker.EXTRA_MIME_TYPES);
                            if (mimeTypes != null) pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                            startActivityForResult(pick, GALLERY_REQUEST);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap image;
            if (requestCode == CAMERA_REQUEST) {
                // Only the small preview bitmap the camera returns in its "data" extra is used,
                // because no output file is passed to the camera; the library has the camera write
                // a full-size photo to a file instead.
                image = (Bitmap) data.getExtras().get("data");
            } else {
                Uri uri = data.getData();
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            if (image == null) throw new IllegalArgumentException("Failed to read the image");
            finishWith(save(scale(crop(image))));
        } catch (Exception e) {
            setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, String.valueOf(e.getMessage())));
            finish();
        }
    }

    /**
     * The square is cut from the centre without asking the user, unlike the library, which opens
     * an interactive crop screen (uCrop) fixed to a 1:1 ratio.
     */
    private Bitmap crop(Bitmap image) {
        if (!getIntent().getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) return image;
        int side = Math.min(image.getWidth(), image.getHeight());
        return Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
    }

    private Bitmap scale(Bitmap image) {
        int maxWidth = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth <= 0 || maxHeight <= 0 || (image.getWidth() <= maxWidth && image.getHeight() <= maxHeight)) return image;
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * ratio)),
                Math.max(1, Math.round(image.getHeight() * ratio)), true);
    }

    private File save(Bitmap image) throws Exception {
        File dir = new File(getCacheDir(), "image_picker");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Cannot create " + dir);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    private void finishWith(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)).putExtra(ImagePicker.EXTRA_FILE_PATH, file.getAbsolutePath()));
        finish();
    }
}
