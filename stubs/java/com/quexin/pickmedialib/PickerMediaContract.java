// Small stand-in for the media picker library's PickerMediaContract, written for this project.
// It opens the system picker (ACTION_GET_CONTENT) and turns the returned Uris into local file paths.
package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    private PickerMediaParameter parameter;
    private Context context;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        this.parameter = input != null ? input : new PickerMediaParameter();
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(parameter.getType());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (parameter.getMax() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaParameter input = parameter != null ? parameter : new PickerMediaParameter();
        ArrayList<MediaModel> models = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && intent != null) {
            Set<String> usedNames = new HashSet<>();
            for (Uri uri : collectUris(intent)) {
                if (models.size() >= input.getMax()) {
                    break;
                }
                String path = toPath(uri, usedNames);
                if (path != null) {
                    models.add(new MediaModel(path));
                }
            }
        }
        if (models.isEmpty()) {
            return new PickerMediaResult(false, input.getRequestCode(), new ArrayList<MediaModel>());
        }
        return new PickerMediaResult(true, input.getRequestCode(), models);
    }

    private static List<Uri> collectUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        Uri data = intent.getData();
        if (data != null && !uris.contains(data)) {
            uris.add(0, data);
        }
        return uris;
    }

    /** A file: Uri gives its path; a content: Uri is copied into the cache folder. Null on failure. */
    private String toPath(Uri uri, Set<String> usedNames) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        String name = displayName(uri);
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "media";
        }
        name = name.replace('/', '_').replace('\\', '_');
        String unique = name;
        for (int n = 1; !usedNames.add(unique); n++) {
            unique = n + "_" + name;
        }
        File dir = new File(context.getCacheDir(), "pick_media");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, unique);
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (in == null) {
            return null;
        }
        try (InputStream input = in; OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers without OpenableColumns fall back to the Uri's last segment.
        }
        return null;
    }
}
