package cn.com.dalteza.manager.Fragment.me;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ImageOptions;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Shows the QR image loaded from UrlConfig.appQrCodeUrl. The back button finishes the host activity.
 */
public class MeQrCodeFragment extends BaseFragment {

    private TitleCommonLayout titleLayout;
    private TextView titleBarLeftText;
    private TextView titleBarTitleText;

    private ImageView qrImage;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_qrcode_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);

        titleBarLeftText = titleLayout.getTitle_bar_left_txt();
        titleBarTitleText = titleLayout.getTitle_bar_title_txt();

        qrImage = (ImageView) getView().findViewById(R.id.ivQr);

        titleBarTitleText.setText(R.string.community_me_qr_title);

        titleBarLeftText.setOnClickListener(clickListener);

        // The URL is a setting (UrlConfig), and it is loaded each time the views are initialised.
        loadQrCode(UrlConfig.appQrCodeUrl);
    }

    private void loadQrCode(String url) {
        // On failure the pic_community_empty drawable is converted to a bitmap and shown in place
        // of the code; it is taken through the view, which still has its resources once the user
        // has left and the fragment is detached. On success the loaded bitmap is shown as is.
        ImageLoader.getInstance().displayImage(url, qrImage, ImageOptions.getEmptyOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Drawable emptyDrawable = qrImage.getResources().getDrawable(R.drawable.pic_community_empty);
                Bitmap bitmap = DeviceUtil.drawableToBitmap(emptyDrawable);
                qrImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                qrImage.setImageBitmap(loadedImage);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
