package jp.fenroto.evenhead.common;

import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Calls whose form changed with the SDK: the typed one where the SDK has it, the old one below.
 */
public final class DeprecationClass {

    private DeprecationClass() {
    }

    @SuppressWarnings("deprecation")
    public static Serializable getSerializable(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, Serializable.class);
        }
        return bundle.getSerializable(key);
    }
}
