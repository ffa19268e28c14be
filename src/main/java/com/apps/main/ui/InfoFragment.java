/*
 * Fills a scrolling info screen from the nomenclator's odds_info_general array. Each entry becomes
 * a title and explanation cell, and a group header is added before it when its group differs,
 * ignoring case, from the previous entry's group. The array must therefore be ordered by group to
 * get one header per group. Two empty header cells are appended after the list.
 */
package com.apps.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteTicketPrediction;
import com.apps.main.storage.nomenclator.NomContainer;
import com.apps.main.storage.nomenclator.NomInfoContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;

import java.util.ArrayList;

public class InfoFragment extends BaseFragment {
	public String hash;
	public ArrayList<RemoteTicketPrediction> games;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_info, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initInterface reads rootView, which onCreateView must already have inflated.
		super.onActivityCreated(savedInstanceState);

		initInterface();
	}
	
	private void initInterface() {
		LinearLayout parent_content = rootView.findViewById(R.id.parent_content);
		
		NomContainer nCont = NomenclatorHandler.loadNomenclatoare(getBaseActivity());
		for (int i = 0 ; i < nCont.odds_info_general.length; i++) {
			NomInfoContainer nicInsert = nCont.odds_info_general[i];
			boolean doInsert;
			// The first entry always opens a header. Later entries do so only when their group
			// changes.
			if (i == 0)
				doInsert = true; 
			else {
				NomInfoContainer nicPrev = nCont.odds_info_general[i - 1];
				if (nicInsert.group.equalsIgnoreCase(nicPrev.group))
					 doInsert = false;
				else
					doInsert = true;
			}
			if (doInsert) { //add group header
				View cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
				TextView txt_1 = cell.findViewById(R.id.txt_1);
				txt_1.setText(nicInsert.group);
				parent_content.addView(cell);
			}
			//add cell group
			View cell = View.inflate(getActivity(), R.layout.cell_odd_info, null);
			TextView txt_1 = cell.findViewById(R.id.txt_1);
			TextView txt_2 = cell.findViewById(R.id.txt_2);
			txt_1.setText(nicInsert.title);
			txt_2.setText(nicInsert.explanation);
			parent_content.addView(cell);
		}
		
		// Both appended cells are headers whose text is never set.
		View view_copy = View.inflate(getActivity(), R.layout.cell_header_info, null);
		parent_content.addView(view_copy); //empty header cell appended at the end
        View view_live_copy = View.inflate(getActivity(), R.layout.cell_header_info, null);
        parent_content.addView(view_live_copy); //empty header cell appended at the end
	}


}
