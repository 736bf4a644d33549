// Stand-in for the lidong photo picker's screen (a device screen). It offers the newest images of
// the device's gallery (MediaStore), as many as the caller allows; "完成" returns their paths in
// the extra "select_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the count is read; the select-mode and show-camera extras are ignored, though the
        // library's picker offers a camera tile.
        loadImages(getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView list = new TextView(this);
        list.setText(selected.isEmpty() ? "没有图片" : TextUtils.join("\n", selected));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(list);
        layout.addView(done);
        setContentView(layout);
    }

    private void loadImages(int max) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // Takes the newest max images itself, where the library lets the user tick them; a max
            // of 0 or less selects none.
            while (cursor != null && cursor.moveToNext() && selected.size() < max) {
                selected.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // No gallery or no permission to read it: nothing to offer.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
