/*
 * A View click listener whose onClick ignores every click.
 */
package com.obnero.ui;

import android.view.View;

public class MOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
