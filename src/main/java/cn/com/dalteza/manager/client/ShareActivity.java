/*
 * Fetches a recommend URL from the backend, renders it as a QR code bitmap with rounded corners
 * and a centred launcher logo, and offers three ways to pass it on. Tapping the Weixin button
 * places the QR code on a background image and shares it through Umeng's ShareAction. Tapping the
 * SMS button asks for READ_SMS and then sends the URL as message text. Tapping the third button
 * opens the URL through a browser chooser. The success callback of loadShareUrl fills shareUrl and
 * qrBitmap, which the click handlers read; until that callback has run, the handlers show toasts
 * instead of sharing.
 */
package cn.com.dalteza.manager.client;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.util.LogUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.model.entity.ShareUrlWrapper;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.d.lib.permissioncompat.Permission;
import com.d.lib.permissioncompat.PermissionCompat;
import com.d.lib.permissioncompat.PermissionSchedulers;
import com.d.lib.permissioncompat.callback.PermissionCallback;
import com.dtr.zxing.activity.QrCodeEncoder;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class ShareActivity extends BaseActivity {

	private ImageView qrcodeView;
	private TextView wechatButton, msgButton, agentButton;
	private TitleCommonLayout titleLayout;
	private TextView leftTitleText, titleText, rightTitleText;
	/**
	 * Static, and replaced on every call to isWeixinInstalled, so it holds the API object from the
	 * latest check.
	 */
	private static IWXAPI wxApi;

	private Bitmap qrBitmap;
	/**
	 * An empty string means no URL has arrived yet; the SMS and browser paths test it with
	 * TextUtils.isEmpty.
	 */
	private String shareUrl = "";

	/**
	 * One listener serves the back text and all three share buttons, and it dispatches on the view
	 * id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_txt:
				closeActivity();
				break;

			case R.id.wechat_btn:
				if (isWeixinInstalled(ShareActivity.this.getApplicationContext())) {
					shareToWeixin();
				} else {
					ToastUtil.showToast(R.string.weixin_not_install);
				}
				break;

			case R.id.msg_btn:
				shareBySms();
				break;

			case R.id.agent_btn:
				if (!TextUtils.isEmpty(shareUrl)) {
					LogUtil.logError("cy", shareUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
					// resolveActivity returns null when no installed app handles ACTION_VIEW for
					// this URI, so the toast is shown instead of opening an empty chooser.
					if (intent.resolveActivity(getPackageManager()) != null) {
						ComponentName componentName = intent.resolveActivity(getPackageManager());
						// 打印Log   ComponentName到底是什么
						Log.e(pageName, "componentName = " + componentName.getClassName());
						startActivity(Intent.createChooser(intent, getString(R.string.chosse_web)));
					} else {
						ToastUtil.showToast(R.string.no_web);
					}
				} else {
					ToastUtil.showToast(R.string.nothing);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		initViews();
		// The network request starts only after initViews, because its success callback writes
		// into qrcodeView.
		loadShareUrl();
	}

	private void initViews() {
		qrcodeView = (ImageView) this.findViewById(R.id.share_qrcode);
		wechatButton = (TextView) this.findViewById(R.id.wechat_btn);
		msgButton = (TextView) this.findViewById(R.id.msg_btn);
		agentButton = (TextView) this.findViewById(R.id.agent_btn);

		titleLayout = (TitleCommonLayout) this.findViewById(R.id.title_layout);
		// The title views come from the TitleCommonLayout getters, not from findViewById, so the
		// layout must contain R.id.title_layout or these calls fail.
		leftTitleText = titleLayout.getTitle_bar_left_txt();
		titleText = titleLayout.getTitle_bar_title_txt();
		rightTitleText = titleLayout.getTitle_bar_right_txt();

		titleText.setText(R.string.share_action_title);
		titleText.setVisibility(View.VISIBLE);
		rightTitleText.setVisibility(View.INVISIBLE);
		leftTitleText.setTextColor(getResources().getColor(R.color.app_green));
		Drawable drawable = getResources().getDrawable(R.drawable.icon_back_blue);
		// The drawable needs explicit bounds, because setCompoundDrawables does not size it; its
		// minimum size is used here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		leftTitleText.setCompoundDrawables(drawable,null,null,null); //设置左边
		leftTitleText.setOnClickListener(clickListener);

		wechatButton.setOnClickListener(clickListener);
		msgButton.setOnClickListener(clickListener);
		agentButton.setOnClickListener(clickListener);
	}

	/**
	 * Runs both from the back button and from onDestroy, so finish may be called on an activity
	 * that is already finishing; getSelf is checked for null first.
	 */
	private void closeActivity() {
		final Activity activity = getSelf();
		if (activity != null) {
			activity.finish();

			// The bitmap is recycled only when it is still live, and only from onDestroy: after the
			// back button the closing page still draws it.
			if (qrBitmap != null && !qrBitmap.isRecycled() && isDestroyed()) {
				qrBitmap.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeActivity();
	}

	private void shareToWeixin() {

		if (qrBitmap != null) {
			// A new composed image is built on every tap, from whatever qrBitmap holds at that
			// moment.
			Bitmap dstBmp = composeShareImage(qrBitmap);

			UMImage image = new UMImage(getSelf(), dstBmp);
			new ShareAction(getSelf()).setPlatform(SHARE_MEDIA.WEIXIN)
					.withText(getString(R.string.app_name)).withMedia(image)
					.setCallback(shareListener).share();
		} else {
			ToastUtil.showToast(R.string.no_picture_to_share);
		}
	}

	private void shareBySms() {
		// The callback is delivered on the main thread (observeOn mainThread), so the ShareAction
		// and the Toast below run on the UI thread.
		PermissionCompat.with(this)
				.requestEachCombined(Manifest.permission.READ_SMS)
				.subscribeOn(PermissionSchedulers.io())
				.observeOn(PermissionSchedulers.mainThread())
				.requestPermissions(new PermissionCallback() {
					@Override
					public void onNext(Object obj) {
						Permission p = (Permission) obj;
						handlePermission(p);
					}

					public void handlePermission(Permission permission) {
						if (permission.granted
								) {
							// With permission granted but no URL loaded, nothing is shared and the
							// only trace is a debug log.
							if (!TextUtils.isEmpty(shareUrl)) {
								new ShareAction(getSelf())
										.setPlatform(SHARE_MEDIA.SMS)
										.withText(
												getString(R.string.share_text1)
														+ shareUrl
														+ " "
														+ getString(R.string.share_text2))
										.setCallback(shareListener).share();
							} else {
								LogUtil.logDebug(pageName, "分享链接为空");
							}
						} else { // Denied permission with ask never again
							// Need to go to the settings
							Toast.makeText(getApplicationContext(), "请在设置中开启短彩信权限",
									Toast.LENGTH_SHORT).show();
						}
					}
				});


	}

	private void loadShareUrl() {
		AppEnvironment.getInstance().getApiRequests()
				.getRecommendUrl(new ResultCallback<ShareUrlWrapper>() {

					@Override
					public void onSuccess(ShareUrlWrapper result) {
						// Nothing is drawn unless the result carries a non-empty URL, which keeps
						// shareUrl and qrBitmap unset together.
						if (result != null && !TextUtils.isEmpty(result.getRecommendUrl())) {
							shareUrl = result.getRecommendUrl();
							Bitmap bitmap = createQrBitmap(shareUrl);
							qrBitmap = bitmap;
							qrcodeView.setImageBitmap(bitmap);
						} else {
							LogUtil.logError("cy", "后台没数据");
						}

					}

					@Override
					public void onFailure(String errorCode, String errorMesg) {
						ToastUtil.showToast(errorMesg);
						LogUtil.logError("cy", "content");
					}
				}, this);
	}

	/**
	 * Shared by the Weixin and SMS actions. Only a Weixin success shows a toast, only Weixin and
	 * SMS errors show toasts, and a cancel on any platform shows one.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
			switch (platform) {
			case WEIXIN:
				ToastUtil.showToast(getResources().getString(R.string.wx_share_success));
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Log.e("eeeeeeeeeeeeee", " onError");
			switch (platform) {
			case WEIXIN:
				ToastUtil.showToast(R.string.weixin_share_failed);
				break;

			case SMS:
				ToastUtil.showToast(R.string.sms_share_failed);
				break;
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Log.e("eeeeeeeeeeeeee", " onCancel");
			ToastUtil.showToast(R.string.share_cancel);
		}
	};
	/**
	 * Sizes in dp, converted to pixels through DimenUtil.dpToPx when the QR code is scaled.
	 */
	private int qrWidth = 200;
	private int qrHeight = 200;

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 创建二维码图片
	 */
	public Bitmap createQrBitmap(String qrUrl) {
		// The encoder's output size is taken as is and then rescaled, so the final pixel size does
		// not depend on it.
		Bitmap bmap = QrCodeEncoder.createQrCode(qrUrl);


		Matrix matrix = new Matrix();
		int oWidth = bmap.getWidth();
		int oHeight = bmap.getHeight();
		// The scale factor is target pixels divided by source pixels on each axis. For example, if
		// dpToPx(200) gives 600 and the encoder returns 300 px, both factors are 2.0.
		matrix.postScale((float) DimenUtil.dpToPx(qrWidth) / oWidth, (float) DimenUtil.dpToPx(qrHeight) / oHeight);
		Bitmap resizeBmap = Bitmap.createBitmap(bmap, 0, 0, oWidth, oHeight, matrix, true);


		Bitmap roundBmap = roundCorners(resizeBmap, DimenUtil.dpToPx(4f));

		// The unscaled source is freed only after the rounded copy exists, because createBitmap
		// and roundCorners both read from it.
		if (roundBmap != null && !bmap.isRecycled()) {
			bmap.recycle();
		}


		// Decorating the code happens in order: scale, then round the corners, then add the logo.
		return overlayLogo(roundBmap);
	}

	public Bitmap overlayLogo(Bitmap bmap) {
		// 加载logo
		Bitmap overLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_free).copy(Bitmap.Config.ARGB_8888, true);

		Matrix matrix = new Matrix();
		int oWidth = overLogo.getWidth();
		int oHeight = overLogo.getHeight();
		matrix.postScale((float) DimenUtil.dpToPx(40) / oWidth, (float) DimenUtil.dpToPx(40) / oHeight);
		Bitmap resizeLogo = Bitmap.createBitmap(overLogo, 0, 0, oWidth, oHeight, matrix, true);

		if (resizeLogo != null && !overLogo.isRecycled()) {
			overLogo.recycle();
		}

		Bitmap result = Bitmap.createBitmap(bmap);
		// 建立Canvas对象与tempbitmap关联
		Canvas canvas = new Canvas(result);
		Paint rectPaint = new Paint();
		int copyWidth = bmap.getWidth();
		int copyHeight = bmap.getHeight();
		int waterWidth = resizeLogo.getWidth();
		int waterHeight = resizeLogo.getHeight();


		// 仿照矩形背景区域涂鸦覆盖掉原背景内容（含alpha通道的，不处理）
		rectPaint.setColor(0xFF888888);
		rectPaint.setAlpha(0);// 透明不显示
		// 矩形rect区域
		canvas.drawRect(0, 0, bmap.getWidth(), bmap.getHeight(), rectPaint);

		// 覆盖logo
		Paint newPaint = new Paint();
		// The logo is centred. For example, a 600 px code and a 120 px logo give an offset of
		// (600-120)/2 = 240 on each axis.
		canvas.drawBitmap(resizeLogo, Math.abs(copyWidth - waterWidth) / 2, Math.abs(copyHeight - waterHeight) / 2, newPaint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 关闭
		canvas.restore();// 结束绘图

		return result;

	}

	/**
	 * 二维码图片背景圆角
	 *
	 * @return 圆角图片
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		// A new transparent ARGB_8888 bitmap of the same size, so the cut-away corners can stay
		// transparent.
		Bitmap targetBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The opaque rounded rectangle acts as a mask. Its colour is irrelevant, because only its
		// coverage matters to the SRC_IN pass that follows.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return targetBitmap;
	}

	public Bitmap composeShareImage(Bitmap qrBmp) {
		// 加载背景图片
		Bitmap bgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg)
				.copy(Bitmap.Config.ARGB_8888, true);

		Bitmap resultBmp = Bitmap.createBitmap(bgBmp);
		// 建立Canvas对象与tempbitmap关联
		Canvas canvas = new Canvas(resultBmp);
		Paint rectPaint = new Paint();
		int copyWidth = bgBmp.getWidth();
		int copyHeight = bgBmp.getHeight();
		int waterWidth = qrBmp.getWidth();
		int waterHeight = qrBmp.getHeight();


		// 仿照矩形背景区域涂鸦覆盖掉原背景内容（含alpha通道的，不处理）
		rectPaint.setColor(0xFF888888);
		rectPaint.setAlpha(0);// 透明不显示
		// 矩形rect区域
		canvas.drawRect(0, 0, bgBmp.getWidth(), bgBmp.getHeight(), rectPaint);

		// 覆盖qrBmp
		Paint newPaint = new Paint();
		// Horizontally centred, and placed about two thirds of the way down the free vertical
		// space, minus 10 px. Integer division truncates before the multiply: a 1000 px background
		// and a 600 px code give 400/3 = 133, times 2 = 266, minus 10 = 256.
		canvas.drawBitmap(qrBmp, Math.abs(copyWidth - waterWidth) / 2, Math.abs(copyHeight - waterHeight) / 3 * 2 - 10, newPaint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 关闭
		canvas.restore();// 结束绘图

		LogUtil.logError("cy", "byteCount:" + resultBmp.getByteCount());//bitmap的内存大小
		return resultBmp;
	}


	public static void start(Context context) {
		Intent starter = new Intent(context, ShareActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task and
		// clears the activities above it, instead of stacking a second copy.
		starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(starter);
	}

	public static boolean isWeixinInstalled(Context context) {
		boolean flag = false;
		// The app id is read from the manifest meta-data key WX_SHARE_APPID.
		wxApi = WXAPIFactory.createWXAPI(context, AppInfo.getMetaData(context, "WX_SHARE_APPID"));
		// The SDK check passes only when the installed app reports support at least the SDK's own
		// Build.SDK_INT level.
		if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.SDK_INT) {
			flag = true;
		} else {

			// Fallback: scans every installed package and compares names case-insensitively, so an
			// installed but older app still counts as present.
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					String packageName = packageInfos.get(i).packageName;
					if (packageName.equalsIgnoreCase("com.tencent.mm")) {
						flag = true;
						break;
					}
				}
			}

		}
		return flag;
	}
}
