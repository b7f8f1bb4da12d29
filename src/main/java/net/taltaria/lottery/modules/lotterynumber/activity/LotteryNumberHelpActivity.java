package net.taltaria.lottery.modules.lotterynumber.activity;

import android.os.Bundle;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;

/** Tells how the draw push works and what to do when no push arrives. */
public class LotteryNumberHelpActivity extends LCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotterynumber_help);
        super.setBackButton(this);
    }
}
