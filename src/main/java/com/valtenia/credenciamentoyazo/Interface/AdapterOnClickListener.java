/*
 * Callback through which a list adapter reports the view and position of a tapped row.
 */
package com.valtenia.credenciamentoyazo.Interface;

import android.view.View;

public interface AdapterOnClickListener {

    public void onAdapterOnClickListener(View view, int position);
}
