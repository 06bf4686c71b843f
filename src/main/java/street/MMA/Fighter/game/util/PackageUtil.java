package street.MMA.Fighter.game.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	/** True when the package is installed on this device. */
	public static boolean checkPackageExit(Context mContext, String packageName) {
		try {
			// Flags 0: only whether the package exists matters. A missing package throws, and that
			// means false.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
