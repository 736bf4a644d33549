// Stand-in for the lidong photo picker's preview screen (a device screen). It lists the photos it
// is given from the current one on; "完成" returns them in the extra "preview_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_SHOW_DELETE = "extra_show_delete";
    public static final String EXTRA_RESULT = "preview_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        final ArrayList<String> paths = photos != null ? photos : new ArrayList<String>();
        int current = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView list = new TextView(this);
        if (current >= 0 && current < paths.size()) {
            list.setText((current + 1) + "/" + paths.size() + "\n"
                    + TextUtils.join("\n", paths.subList(current, paths.size())));
        }
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Returns the list unchanged: the show-delete extra is ignored, where the library
                // lets the user remove photos first.
                data.putStringArrayListExtra(EXTRA_RESULT, paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(list);
        layout.addView(done);
        setContentView(layout);
    }
}
