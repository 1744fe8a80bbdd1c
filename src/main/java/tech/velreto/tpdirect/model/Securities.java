package tech.velreto.tpdirect.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Securities {

    /**
     * The app identifier sent with prime and fraud id requests: a random id made on first use and
     * kept in the SDK's preferences, so it stays the same for this install.
     */
    public static String getIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        String identifier = preferences.getString("TPD_IDENTIFIER", null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString("TPD_IDENTIFIER", identifier).apply();
        }
        return identifier;
    }

    /**
     * Lowercase hex, two digits per byte, no separators (the LINE Pay checksum "cs" is compared
     * with this string exactly).
     */
    public static String byteToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
