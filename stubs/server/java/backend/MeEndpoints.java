package backend;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Part of the backend stand-in (see BackendServer): the Me pages of the employee of the request's
 * empGuid: the invite link of the profile and the avatar upload; and the app-download
 * QR picture that the "my QR" page shows.
 */
class MeEndpoints {

    /** Where the app-download QR picture is served. */
    static final String APP_QR_PATH = "/apkdownload/erweima.png";

    /**
     * /getShareRegUrl.shtml: the link on which a new colleague registers, invited by this employee.
     */
    static JSONObject shareRegUrl(Call call) {
        JSONObject reply = call.ok("");
        reply.put("shareUrl", call.url("/share/register.html?inviter=" + call.param("empGuid")));
        return reply;
    }

    /**
     * /editEmpLogo.shtml (multipart): fileName, and the picture as the file part of that name. The
     * picture is kept and becomes the employee's avatar.
     */
    static JSONObject editLogo(Call call) {
        String fileName = call.param("fileName");
        byte[] picture = call.files.get(fileName);
        if (picture == null || picture.length == 0) {
            return call.fail("头像图片为空，请重新选择");
        }
        if (!isPicture(picture)) {
            return call.fail("头像文件不是JPEG或PNG图片");
        }
        String path = call.store.putFile("avatar", fileName, picture);
        call.employee().put("empFaceImgUrl", path);
        JSONObject reply = call.ok("头像已更新");
        reply.put("empFaceImgUrl", call.url(path));
        return reply;
    }

    private static boolean isPicture(byte[] data) {
        boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return jpeg || png;
    }

    /**
     * The PNG of a QR code that holds the download link of the newest published version of the app.
     */
    static byte[] appQrCode(Store store, String baseUrl) {
        JSONObject newest = null;
        for (JSONObject version : store.table("versions")) {
            if ("1".equals(version.getString("vsStat")) && (newest == null || version.getIntValue("vsCode") > newest.getIntValue("vsCode"))) {
                newest = version;
            }
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(baseUrl + newest.getString("vsUrl"), BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
