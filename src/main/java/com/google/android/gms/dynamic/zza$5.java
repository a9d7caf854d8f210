/*
 * On each click, starts the activity GooglePlayServicesUtil.zzfd builds from val$b, using Context
 * val$a.
 */
package com.google.android.gms.dynamic;

import android.content.Context;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;

final class zza$5 implements View.OnClickListener {
    /**
     * Must be set before any click, since onClick calls it directly.
     */
    Context val$a;
    int val$b;

    @Override
    public void onClick(View view) {
        this.val$a.startActivity(GooglePlayServicesUtil.zzfd(this.val$b));
    }
}
