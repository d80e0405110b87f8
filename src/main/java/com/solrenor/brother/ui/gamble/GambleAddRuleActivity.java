/*
 * Hosts a GambleRuleListFragment inside a FrameLayout built in code, and sets the fragment's from
 * to "add", its ruleSource to "sys" and its operate to the intent's "operate" extra. onCreate
 * reuses a fragment the manager already holds in the container, and onStart creates one only when
 * none was found, then adds it if it is not yet attached. When a screen started with request code
 * 21 returns RESULT_OK, its data becomes this activity's result and the activity closes.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.ui.BaseTitleActivity;

public class GambleAddRuleActivity extends BaseTitleActivity {

	private FragmentManager fragmentManager;
	/**
	 * The FrameLayout gets this id in createContentView, and the fragment is found and added under
	 * the same id, so the two must match.
	 */
	private int containerId = 0x101;

	//规则列表
	GambleRuleListFragment ruleFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a result other than RESULT_OK, is ignored and the activity
		// stays open.
		if (resultCode == RESULT_OK && requestCode == 21) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
		ruleFragment = (GambleRuleListFragment) fragmentManager.findFragmentById(containerId);
		if (ruleFragment != null) {
			ruleFragment.from = "add";
			ruleFragment.ruleSource = "sys";
			ruleFragment.operate = getIntent().getStringExtra("operate");
		}
	}

	@Override
	protected View createContentView() {
		setTitle("添加规则");
		FrameLayout layout = new FrameLayout(this);
		layout.setId(containerId);
		return layout;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (ruleFragment == null) {
			ruleFragment = new GambleRuleListFragment();
			ruleFragment.from = "add";
			ruleFragment.ruleSource = "sys";
			ruleFragment.operate = getIntent().getStringExtra("operate");
		}

		if (ruleFragment != null && !ruleFragment.isAdded()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(containerId, ruleFragment);
			fragmentTransaction.commit();
			// Runs the add at once, so isAdded is already true on any later onStart and the
			// fragment is not added twice.
			fragmentManager.executePendingTransactions();
		}

	}

}
