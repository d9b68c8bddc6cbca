package unnamed;

import android.view.View;

import butterknife.internal.Utils;

public class ViewFinder {

    /**
     * The view of the id in source, cast to the class; who names the field in the error thrown
     * when it is missing or of another class.
     */
    public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
