// Stand-in for the device's OAID (open anonymous device id) provider, which only real phones
// have. The SDK's OAIDHelper reaches it by class name. The id is made once per device (a random
// 32-hex value) and kept in the provider's own preferences, so it stays the same across launches.
package sns.stub.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OaidProvider {

    private static final String FILE = "sns_stub_oaid";
    private static final String KEY = "oaid";

    private OaidProvider() {
    }

    public static synchronized String getOAID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, oaid).apply();
        }
        return oaid;
    }
}
