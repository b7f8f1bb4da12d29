package net.taltaria.activity;

import net.taltaria.lottery.modules.LCBaseActivity;

/**
 * The forum screens' base: LCBaseActivity's resume reports and back button.
 */
public class BaseActivity extends LCBaseActivity {
}
