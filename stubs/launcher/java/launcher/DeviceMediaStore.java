// Stands in for the device's media store under Robolectric: Robolectric's fake media provider,
// except that deleting entries that aren't there deletes nothing, as on a device, instead of throwing.
package launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.fakes.FakeMediaProvider;

import java.io.FileNotFoundException;

public class DeviceMediaStore extends ContentProvider {

    private final FakeMediaProvider media = new FakeMediaProvider();

    @Override
    public boolean onCreate() {
        media.attachInfo(getContext(), null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return media.delete(uri, selection, selectionArgs);
        } catch (SecurityException e) {
            // Only this message turns into zero deletions. Any other SecurityException still
            // propagates, as does one with a null message, which String.valueOf reads as "null".
            if (String.valueOf(e.getMessage()).startsWith("Could not find entries")) {
                return 0;
            }
            throw e;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
    }
}
