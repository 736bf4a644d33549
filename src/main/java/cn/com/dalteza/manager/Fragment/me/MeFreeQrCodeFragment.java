/*
 * Shows a fixed download QR code with the free logo and tip text under a title bar. initViews runs
 * from onActivityCreated, once the layout from onCreateView exists. It encodes the fixed URI into
 * a bitmap with QrCodeEncoder and puts it in the image view, and the back text finishes the host
 * activity.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import com.dtr.zxing.activity.QrCodeEncoder;

/**
 * 显示二维码
 *
 */

public class MeFreeQrCodeFragment extends BaseFragment {


    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleText;
    private ImageView qrImage;
    private ImageView logoImage;
    private TextView qrTipText;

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
        titleLayout = (TitleCommonLayout) this.getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        qrImage = (ImageView) this.getView().findViewById(R.id.ivQr);
        logoImage = (ImageView) this.getView().findViewById(R.id.icon_logo);
        qrTipText = (TextView) this.getView().findViewById(R.id.txQr);
        // The logo view is made visible here and given the free launcher icon.
        logoImage.setVisibility(View.VISIBLE);
        logoImage.setImageResource(R.drawable.ic_launcher_free);
        qrTipText.setText(R.string.community_me_qr_tip_free);
        titleText.setText(R.string.community_me_community_qr_title);
        titleLeftText.setOnClickListener(clickListener);
        // The URI is a constant, so every visit shows the same code. The bitmap is encoded again
        // each time the view is created.
        String qrCodeUri = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app";
        Bitmap qrBitmap = QrCodeEncoder.createQrCode(qrCodeUri);
        qrImage.setImageBitmap(qrBitmap);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    // Back closes the whole host activity rather than popping just this fragment.
                    getHostActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
