package com.pelnora.tunisiawebawards;

import android.view.View;
import android.widget.AdapterView;

// The spinners' listener: the choice is read from the spinner when the form is sent
public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
