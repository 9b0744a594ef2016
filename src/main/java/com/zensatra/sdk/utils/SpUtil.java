/*
 * Persists strings and Serializable objects in one private SharedPreferences file through a static
 * handle that the first method call opens and every later call reuses. Objects go through saveObj,
 * which serializes them, Base64-encodes the bytes and stores the text with saveString. getObj
 * reverses those steps, so only values written by saveObj can be read back as objects. When an
 * overload without a Context is the first to open the file, it passes null to
 * SdkUi.applicationContext.
 */
package com.zensatra.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zensatra.sdk.core.SdkUi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SpUtil {
    private static final String name = "JZUserToken";
    /**
     * Opened lazily by whichever method runs first, then reused by all methods for the rest of the
     * process.
     */
    private static SharedPreferences sp;

    /**
     * Reads an object stored by saveObj (Base64-encoded Java serialization).
     *
     * @return the stored object, or null if missing or unreadable
     */
    public static Object getObj(Context context, String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        String value = sp.getString(key, null);
        // TextUtils.isEmpty covers both a missing key (the null default) and a stored empty
        // string, so either returns null without any attempt to decode.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        ObjectInputStream ois = null;

        try {
            byte[] buffer = Base64.decode(value, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais);
            // Catching Exception turns text that is not Base64, an unknown class or an
            // incompatible serialized form into null instead of a crash.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty string, not null, for a missing key; use the defValue overload to tell a
     * missing key from a stored empty value.
     */
    public static String getString(String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    /**
     * Removing a key written by saveObj also clears that object, since it is stored as a plain
     * string.
     */
    public static void remove(Context context, String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).apply();
    }

    public static void saveObj(Context context, String key, Object obj) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        // A null object is ignored: nothing is written and any earlier value under the key stays
        // in place.
        if (null == obj) {
            return;
        }
        if (obj instanceof Serializable) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(obj);
                byte[] buffer = bos.toByteArray();
                // Base64.DEFAULT inserts line breaks, which the matching Base64.DEFAULT decode in
                // getObj accepts; the output is ASCII, so turning it into a String with the
                // platform charset keeps it intact.
                byte[] encode = Base64.encode(buffer, Base64.DEFAULT);
                saveString(context, key, new String(encode));
            } catch (IOException e) {
                // A serialization failure, such as a non-serializable field inside the object, is
                // only logged, so the key keeps its previous value.
                e.printStackTrace();
            }
        } else {
            // A non-Serializable object is rejected before anything is written, and unlike an I/O
            // failure the caller sees the error.
            throw new IllegalArgumentException("The object should implements Serializable!");
        }
    }

    public static synchronized void saveString(String key, String value) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getString already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

    public static synchronized void saveString(Context context, String key, String value) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

}
