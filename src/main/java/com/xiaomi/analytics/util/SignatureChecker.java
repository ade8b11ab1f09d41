package com.xiaomi.analytics.util;

import android.content.pm.Signature;
import android.os.Build;

import com.valmeren.core.StringDecoder;

import java.util.HashSet;

public class SignatureChecker {

    // the build type selects which encoded signature is trusted
    private static final String trustedSignature = StringDecoder.decode(Build.TYPE.equals(StringDecoder.decode("")) ? "" : "");

    /**
     * 比较签名是否相同, 相同返回0
     * @param signaturesLeft
     * @param signaturesRight
     * @return 0: 相同, 1：两个都为空，-1，-2 其中任意一个为空，-3：不为空但不相等
     */
    public static int compareSignatures(Signature[] signaturesLeft, Signature[] signaturesRight) {
        if (signaturesLeft == null) {
            if (signaturesRight == null) {
                return 1;
            }
            return -1;
        }
        if (signaturesRight == null) {
            return -2;
        }
        HashSet<Signature> setLeft = new HashSet<Signature>();
        for (Signature sig : signaturesLeft) {
            setLeft.add(sig);
        }
        HashSet<Signature> setRight = new HashSet<Signature>();
        for (Signature sig : signaturesRight) {
            setRight.add(sig);
        }
        return setLeft.equals(setRight) ? 0 : -3;
    }
    
    public static boolean isTrustedSignature(Signature[] signatures) {
        try{
            Signature trusted = new Signature(trustedSignature);
            int result = compareSignatures(signatures, new Signature[]{trusted});
            if (result == 0) {
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            return false;
        }
    }
    
}
