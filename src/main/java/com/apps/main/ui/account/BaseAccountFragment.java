/*
 * Common base type for the account screens, adding nothing to BaseFragment.
 */
package com.apps.main.ui.account;

import com.apps.main.sdk.ui.base.BaseFragment;

public class BaseAccountFragment extends BaseFragment {
}
