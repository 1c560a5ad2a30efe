/*
 * Static helpers that build implicit intents and start them from the given activity, fragment or
 * context. A Bitmap to share is first inserted into MediaStore to get a content Uri. It then goes
 * through one ACTION_SEND builder, either via a chooser or aimed at a single package.
 */
package by.elmera.apps.wnails.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Intents to other apps: the gallery, sharing, links and the store page.
 */
public class AppLinks {

    /**
     * The picked image comes back to the fragment's onActivityResult with this requestCode.
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, Class<? extends Activity> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    public static void shareImage(Context context, Bitmap image) {
        // Each call adds a new picture to the gallery; nothing here removes it.
        shareImage(context, imageUri(context, image), "image/jpeg");
    }

    public static void shareImage(Context context, Uri image, String type) {
        // A null title lets the system chooser use its default heading.
        context.startActivity(Intent.createChooser(imageIntent(image, type), null));
    }

    public static void shareToInstagram(Context context, Bitmap image) {
        shareToInstagram(context, imageUri(context, image), "image/jpeg");
    }

    public static void shareToInstagram(Context context, Uri image, String type) {
        Intent intent = imageIntent(image, type);
        // setPackage sends the intent only to that one app; if it is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage("com.instagram.android");
        context.startActivity(intent);
    }

    // The image goes into MediaStore, whose content Uri any app may read.
    private static Uri imageUri(Context context, Bitmap image) {
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "wannanails", null));
    }

    private static Intent imageIntent(Uri image, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, image);
        // Lets the receiving app read the content Uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openLink(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void writeReview(Activity activity) {
        openLink(activity, "market://details?id=" + activity.getPackageName() + "&showAllReviews=true");
    }

    public static void rateApp(Activity activity) {
        openLink(activity, "market://details?id=" + activity.getPackageName());
    }
}
