/*
 * Builds the AbsClientParams constructor arguments from app resources and state, reading each
 * value once at construction.
 */
package com.fenmetia.scramble.swipe.network;

import android.content.Context;

import com.cs.bd.dyload.update.AbsClientParams;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.R;

/**
 * The app's client params for the dynamic-update SDK: its product id (cid), its version and
 * whether this is a new user. The user source is set later through setUserFrom.
 */
public class ClientParams2 extends AbsClientParams {

    public ClientParams2(Context context) {
        // getVersionCode gives 0 if the package lookup fails. isNewUser is read at this moment, so
        // the value passed is the one held at construction.
        super(context.getResources().getString(R.string.cfg_commerce_cid),
                AccountUtil.getVersionCode(context), GameApplication.isNewUser());
    }
}
