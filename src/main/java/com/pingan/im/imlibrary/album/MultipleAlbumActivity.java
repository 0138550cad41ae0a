/*
 * Loads every image path from MediaStore once in onCreate and shows them in a grid. Tapping a cell
 * toggles that path in an ordered selection list capped at maxNum. After each change, the done
 * button's label and enabled state and the grid's number badges are refreshed from that same list.
 * Pressing done returns the list and finishes; an empty list gives RESULT_CANCELED.
 */
package com.pingan.im.imlibrary.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralia.im.R;
import com.projectzero.android.library.helper.ImageHelper;

import java.util.ArrayList;

/**
 * Lists the device's images (newest first) and lets the user pick up to the int extra
 * "max_selected_num_key" of them; "done" returns the picked paths, in picking order, as the
 * string list extra "file_path_key".
 */
public class MultipleAlbumActivity extends Activity {

    public static final String MAX_SELECTED_NUM_KEY = "max_selected_num_key";
    public static final String FILE_PATH_KEY = "file_path_key";

    private final ArrayList<String> images = new ArrayList<>();
    /**
     * The order of adding is the pick order: a path's index plus one is the number its cell shows,
     * and removing a path renumbers every pick after it.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxNum;
    private TextView done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_multiple_album);
        // Defaults to 9 when the caller passes no limit.
        maxNum = getIntent().getIntExtra(MAX_SELECTED_NUM_KEY, 9);
        loadImages();
        GridView grid = findViewById(R.id.album_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        done = findViewById(R.id.album_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                        new Intent().putStringArrayListExtra(FILE_PATH_KEY, selected));
                finish();
            }
        });
        // Called once here, so the label starts at 0 of maxNum and done starts disabled.
        updateDone();
    }

    private void loadImages() {
        // Fetches only the file path column, newest modified first; a null cursor leaves the grid
        // empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(String path) {
        // Tapping a picked image always removes it, even at the limit; only adding is refused,
        // with a toast naming maxNum. For example, with maxNum 3 and three images picked, a fourth
        // tap shows the toast and changes nothing.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxNum) {
            Toast.makeText(this, getString(R.string.album_max_tip, maxNum), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateDone();
        // The whole grid is redrawn, because removing one path shifts the numbers shown on every
        // later pick.
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        done.setText(getString(R.string.album_done, selected.size(), maxNum));
        done.setEnabled(!selected.isEmpty());
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when there is one; its image and badge are set again below,
            // so nothing from the previous image stays.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.lib_item_album_image, parent, false);
            String path = images.get(position);
            ((ImageView) view.findViewById(R.id.album_item_image)).setImageBitmap(
                    ImageHelper.getInstance(MultipleAlbumActivity.this).decodeSampledBitmapFromFile(path, 200, 200));
            TextView check = view.findViewById(R.id.album_item_check);
            int index = selected.indexOf(path);
            // index is -1 for an image not picked, giving an empty badge with the unchecked color;
            // the third pick shows "3".
            check.setText(index < 0 ? "" : String.valueOf(index + 1));
            check.setBackgroundResource(index < 0 ? R.color.album_unchecked : R.color.album_checked);
            return view;
        }
    }
}
