/*
 * Shows the journal_release_select_authority_activity layout, with no logic beyond BaseActivity.
 */
package com.dravalix.seaweed.module.journal;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.seaweed.R;

public class JournalAuthoritySelectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_select_authority_activity;
    }
}
