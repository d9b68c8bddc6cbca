/*
 * Binds a city row holder to its views. The constructor finds five views in the inflated source by
 * id and stores them in the holder's fields, and unbind later releases them. unbind works once per
 * binding: it drops the holder reference first, so a second call throws IllegalStateException.
 */
package com.peldatro.peldatro.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatro.peldatro.R;

public class RadiosByCityAdapter$RadiosByCityHolder_ViewBinding implements Unbinder {
    /**
     * Keeps the target until unbind runs; null afterwards marks the bindings as cleared.
     */
    private RadiosByCityAdapter.RadiosByCityHolder holder;

    @UiThread
    public RadiosByCityAdapter$RadiosByCityHolder_ViewBinding(RadiosByCityAdapter.RadiosByCityHolder target, View source) {
        this.holder = target;
        // findRequiredViewAsType resolves each id in the source view and casts it to the given
        // class. The quoted field name is used to describe which field failed.
        target.cityName = Utils.findRequiredViewAsType(source,R.id.tv_city_name, "field 'cityName'", TextView.class);
        target.cityImage = Utils.findRequiredViewAsType(source,R.id.city_img, "field 'cityImage'", ImageView.class);
        target.tarjeta_radio = Utils.findRequiredViewAsType(source,R.id.tarjeta_radio, "field 'tarjeta_radio'", RelativeLayout.class);
        target.tabCountryName = Utils.findRequiredViewAsType(source,R.id.tabCountryName, "field 'tabCountryName'", TextView.class);
        target.tabCityName = Utils.findRequiredViewAsType(source, R.id.tabCityName, "field 'tabCityName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RadiosByCityAdapter.RadiosByCityHolder target = this.holder;
        // A repeated unbind call finds null here and fails instead of silently repeating the
        // cleanup.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            // Nulling each field leaves the holder with no references to the released views.
            target.cityName = null;
            target.cityImage = null;
            target.tarjeta_radio = null;
            target.tabCountryName = null;
            target.tabCityName = null;
        }
    }
}
