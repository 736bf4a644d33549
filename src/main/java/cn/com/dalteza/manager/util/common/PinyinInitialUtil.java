/*
 * Maps a name's first character to an upper-case initial letter. ASCII characters go through
 * toUpperLetter, so only Latin letters become letters, and digits or symbols become '#'. Other
 * characters are encoded as GBK; two-byte codes are reduced to a number that is looked up against
 * the ascending bounds in pinyinSectionCodes. A character that matches no bound also gives '#',
 * the catch-all group used by ContactInfoLoader.
 */
package cn.com.dalteza.manager.util.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PinyinInitialUtil {

    // 对应首字母区位码
    final static int[] pinyinSectionCodes = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600};

    // 初始化拼音首字母
    final static char[] initialLetters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};


    public static String getFirstLetter(String inStr) {
        String firstLetter = new String();
        StringBuffer sb = new StringBuffer();
        // A name without characters goes under '#', with the other names that have no letter.
        if (TextUtils.isEmpty(inStr)) {
            return "#";
        }

        char[] chars = inStr.toCharArray();

        // Only the first char counts. Shifting right by 7 gives zero exactly for chars below 128,
        // the ASCII range.
        char ch = chars[0];

        //another way to judge a char is an English character or not
        if (ch >> 7 == 0) {
            //for ascii code 128
            firstLetter = String.valueOf(toUpperLetter(ch));
        }
        else {
            //for some non-English code
            firstLetter = sb.append(String.valueOf(charToInitial(ch))).toString();
        }

        return firstLetter;
    }

    public static Character charToInitial(char ch) {
        Character resultCh = '#';
        byte[] uniCode = null;
        try {
            // A positive first byte means a one-byte code, which goes to toUpperLetter and yields
            // '#' for anything but a Latin letter. Bytes are signed, so the lead byte of a
            // two-byte code is negative and takes the other branch.
            uniCode = String.valueOf(ch).getBytes("GBK");
            Log.i("aaaaa", "46 uniCode:" + uniCode + " ch:" + ch);
            if (uniCode[0] < 128 && uniCode[0] > 0) {
                //for other englishes
                Log.i("aaaaa", "48 uniCode:" + uniCode + " ch:" + ch);
                resultCh = toUpperLetter(ch);
            }
            else {
                //for Chinese
                Log.i("aaaa", "51 uniCode:" + uniCode + " ch:" + ch);
                resultCh =  getInitialFromGbk(uniCode);
            }
        }
        catch (UnsupportedEncodingException e) {
            // An unsupported charset leaves resultCh at '#'.
            e.printStackTrace();
            Log.i("aaaaa", "56 uniCode:" + uniCode + " ch:" + ch);
        }

        return resultCh;
    }

    private static char getInitialFromGbk(byte[] uniCode) {
        char resultCh = '#';
        for (int i = 0; i < uniCode.length; i++) {
            // The compound assignment narrows back to byte, so a lead byte stored as -80 (0xB0)
            // becomes 16, its unsigned value minus 160. Bytes whose unsigned value is below 160
            // wrap to negative values.
            uniCode[i] -= 160;
        }

        // Combines the two bytes as first*100 + second, so bytes 16 and 1 give 1601. It reads
        // uniCode[1], so the code must be at least two bytes long.
        int secPosValue = uniCode[0] * 100 + uniCode[1];

        Log.i("aaaa", "71 secPosValue:" + secPosValue +" secPosValueList[22]:" + pinyinSectionCodes[22] + " 23:" + pinyinSectionCodes[23]);
        // Consecutive entries bracket one letter, with the lower bound inclusive: 1700 lies in
        // [1637, 1833) and gives initialLetters[1], 'B'. Values below the first bound, at or above
        // the last, or negative stay '#'. The 24 bounds form 23 brackets for the 23 letters, which
        // include no I, U or V.
        for (int i = 0; i < 23; i++) {
            if (secPosValue >= pinyinSectionCodes[i] && secPosValue < pinyinSectionCodes[i + 1]) {
                resultCh = initialLetters[i];
                break;
            }
        }

        return resultCh;
    }

    public static Character toUpperLetter(char ch) {
        Character resultCh = '#';
        // Only ASCII letters map to letters; everything else, digits and accented letters
        // included, gives '#'.
        if (ch >= 'A' && ch <= 'Z') {
            resultCh = Character.valueOf(ch);
        }
        else if (ch >= 'a' && ch <= 'z') {
            resultCh = Character.valueOf(String.valueOf(ch).toUpperCase().charAt(0));
        }
        return resultCh;
    }
}
